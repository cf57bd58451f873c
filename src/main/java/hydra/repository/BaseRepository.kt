/*
 * An empty abstract base class that declares no members or state.
 */
package hydra.repository

abstract class BaseRepository
