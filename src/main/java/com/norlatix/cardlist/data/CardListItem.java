/*
 * Tags each card list row with a type code for the list to branch on.
 */
package com.norlatix.cardlist.data;

public interface CardListItem {
    int TYPE_BIND_CARD = 1;
    int TYPE_CARD = 2;
    int TYPE_ENTRY = 3;
    int TYPE_ACTION = 4;
    int TYPE_CUSTOMER_SERVICE = 5;

    int getType();
}
