package com.ixvidor.util;

final class Node {

	Object value = null;
	Node next = null;
	Node prev = null;

	/**
	 * @param o 内容
	 * @param n 节点
	 * @param p 节点
	 */
	Node(Object o, Node n, Node p) {
		this.value = o;
		this.next = n;
		this.prev = p;
	}

}
