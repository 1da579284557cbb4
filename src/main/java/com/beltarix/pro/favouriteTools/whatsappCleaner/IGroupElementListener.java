/*
 * Start and end callbacks for cleaning, which the cleaner fragment implements to swap its loading
 * and list views.
 */
package com.beltarix.pro.favouriteTools.whatsappCleaner;

interface IGroupElementListener
{
    void onCleaningStart();
    void onCleaningComplete();
}
