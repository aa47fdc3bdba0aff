/*
 * Keeps SpriteBase items in a circular doubly linked list around a sentinel header whose item is
 * null. New items go on the header's next side, so walking prev links from the header visits them
 * in insertion order. get, indexOf, getFirst and the cursor all use that order.
 */
package com.ixvidor.util;

import com.ixvidor.view.actor.SpriteBase;

public final class ItemList
{
	private ListNode header;
	private int size;
	private ListNode cursor;

	public ItemList()
	{
		header = new ListNode(null, null, null);
		size = 0;
		cursor = new ListNode(null, null, null);
		header.next = header.prev = header;
		resetCursor();
	}

	/**
	 * Links the new node between node and node.next; add and append both pass the header, so the
	 * newest item becomes header.next and the oldest stays at header.prev.
	 */
	private ListNode insertNode(SpriteBase obj, ListNode node) {
		ListNode newEntry = new ListNode(obj, node, node.next);
		newEntry.next.prev = newEntry;
		newEntry.prev.next = newEntry;
		size++;
		return newEntry;
	}

	public final SpriteBase getFirst()
	{
		return header.prev.item;
	}

	public final SpriteBase get(int index)
	{
		if ((index < 0) || (index >= size)) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		ListNode e = header;
		// Walks from the nearer end: with size 5 and index 3, two next steps from the header reach
		// index 4, then index 3.
		if (index < (size >> 1)) {
			for (int i = 0; i <= index; i++)
				e = e.prev;
		}
		else
			for (int i = size; i > index; i--)
				e = e.next;
		return e.item;
	}

	public final void add(SpriteBase obj) {
		insertNode(obj, header);
	}

	public final int getSize()
	{
		return size;
	}

	public final void append(SpriteBase obj)
	{
		insertNode(obj, header);
	}

	public final int indexOf(SpriteBase obj) {
		int index = 0;
		if (obj == null) {
			ListNode e = header.prev;
			while (e != header) {
				if (null == e.item)
					return index;
				index++;
				e = e.prev;
			}
		} else {
			ListNode e = header.prev;
			while (e != header) {
				if (obj.equals(e.item))
					return index;
				index++;
				e = e.prev;
			}
		}
		return -1;
	}

	public final void clear()
	{
		header.next = header.prev = header;
		size = 0;
	}

	/**
	 * Follows prev, moving toward later-added items; at the header it returns the header's null
	 * item.
	 */
	public final SpriteBase next() {
		cursor = cursor.prev;
		return cursor.item;
	}

	public final void insertAfterCursor(SpriteBase obj)
	{
		// The new node sits on the cursor's next side, so further next calls from this cursor do
		// not reach it.
		ListNode newEntry = new ListNode(obj, cursor, cursor.next);
		newEntry.next.prev = newEntry;
		newEntry.prev.next = newEntry;
		size++;
	}

	public final void resetCursor()
	{
		cursor = header.prev;
	}

	/**
	 * The unlinked node keeps its own links, so a following next still moves on to the node after
	 * it.
	 */
	public final void removeCursor()
	{
		cursor.next.prev = cursor.prev;
		cursor.prev.next = cursor.next;
		size--;
	}
}
