/*
 * Doubly linked node holding one SpriteBase along with its previous and next nodes.
 */
package com.ixvidor.util;

import com.ixvidor.view.actor.SpriteBase;

final class ListNode
{
  SpriteBase item;
  ListNode prev;
  ListNode next;

  ListNode(SpriteBase item, ListNode prev, ListNode next)
  {
    this.item = item;
    this.prev = prev;
    this.next = next;
  }
}
