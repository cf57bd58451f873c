// Stand-in for the reflection library's storage manager, passed to member scopes.
package dj

class n_2
