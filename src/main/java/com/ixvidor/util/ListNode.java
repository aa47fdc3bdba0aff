package com.ixvidor.util;

import com.ixvidor.view.widget.Widget;

/**
 * Doubly linked list node holding one widget.
 */
final class ListNode
{
  Widget item;
  ListNode prev;
  ListNode next;

  ListNode(Widget item, ListNode prev, ListNode next)
  {
    this.item = item;
    this.prev = prev;
    this.next = next;
  }
}
