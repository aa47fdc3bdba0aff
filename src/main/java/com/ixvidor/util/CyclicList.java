package com.ixvidor.util;

public final class CyclicList {

	/**
	 * 双向循环链表，带有一个用于逐个遍历的游标
	 */
	private Node header = null;

	private int size = 0;

	private Node cursor;

	public CyclicList() {
		header = new Node(null, null, null);
		header.prev = header.next = header;
		resetCursor();
	}

	/**
	 * @param o 内容
	 * @param next 节点
	 * @return 节点
	 */
	private Node insertNode(Object o, Node next) {
		Node newNode;
		newNode = new Node(o, next, next.prev);
		newNode.prev.next = newNode;
		newNode.next.prev = newNode;
		size++;
		return newNode;
	}

	/**
	 * @param e 节点
	 */
	private void unlinkNode(Node e) {
		e.prev.next = e.next;
		e.next.prev = e.prev;
		size--;
	}

	/**
	 * @param index 指向
	 * @return 节点
	 */
	private Node nodeAt(int index) {
		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ size);
		Node e = header;
		if (index < size >> 1) {
			for (int i = 0; i <= index; i++)
				e = e.next;
		} else {
			for (int i = size; i > index; i--)
				e = e.prev;
		}
		return e;
	}

	/**
	 * @return 头部节点的内容
	 */
	public final Object getFirst() {
		return header.next.value;
	}

	/**
	 * @param index 指向
	 * @return 内容
	 */
	public final Object get(int index) {
		return nodeAt(index).value;
	}

	/**
	 * @param index 指向
	 * @param obj 内容
	 */
	public final void insertAt(int index, Object obj) {
		insertNode(obj, index == size ? header : nodeAt(index));
	}

	/**
	 * @param o 内容
	 */
	public final void addFirst(Object o) {
		insertNode(o, header.next);
	}

	/**
	 * @return 尾部节点的内容
	 */
	public final Object getLast() {
		return header.prev.value;
	}

	/**
	 * @param o 内容
	 */
	public final void addLast(Object o) {
		insertNode(o, header);
	}

	/**
	 * @param index 指向
	 * @return 内容
	 */
	public final Object removeAt(int index) {
		Node e = nodeAt(index);
		unlinkNode(e);
		return e.value;
	}

	/**
	 * @return 内容
	 */
	public final Object removeFirst() {
		Object obj;
		obj = header.next.value;
		unlinkNode(header.next);
		return obj;
	}

	/**
	 * @return 内容
	 */
	public final Object removeLast() {
		Object obj;
		obj = header.prev.value;
		unlinkNode(header.prev);
		return obj;
	}

	/**
	 * @return 节点数目
	 */
	public final int size() {
		return size;
	}

	public final void clear() {
		header.next = header.prev = header;
		size = 0;
	}

	/**
	 * @return 游标移到下个节点后该节点的内容
	 */
	public final Object next() {
		cursor = cursor.next;
		return cursor.value;
	}

	public final void removeCurrent() {
		cursor.prev.next = cursor.next;
		cursor.next.prev = cursor.prev;
		size--;
	}

	public final void resetCursor() {
		cursor = header.next;
	}

}
