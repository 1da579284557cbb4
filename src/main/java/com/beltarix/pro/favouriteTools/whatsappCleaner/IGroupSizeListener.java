/*
 * Callback that reports a size together with a count of elements.
 */
package com.beltarix.pro.favouriteTools.whatsappCleaner;

interface IGroupSizeListener
{
    void onSizeEvent(long size, long numberOfElements);
}
