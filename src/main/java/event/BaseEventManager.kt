/*
 * An empty abstract base class with no members or state of its own.
 */
package event

abstract class BaseEventManager
