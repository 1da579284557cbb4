/*
 * Abstract ad root that keeps its ad unit id private from subclasses.
 */
package ads.core

abstract class BaseAd (private val adUnitId: String) {

}
