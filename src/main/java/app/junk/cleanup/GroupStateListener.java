/*
 * Lets a group tell the screen it has started or stopped being busy.
 */
package app.junk.cleanup;

interface GroupStateListener{
    void onEmpty();
    void onContent();
}
