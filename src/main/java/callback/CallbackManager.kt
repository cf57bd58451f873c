/*
 * A concrete BaseCallbackManager that adds nothing, so its retry-policy slot comes wholly from the
 * base.
 */
package callback

class CallbackManager : BaseCallbackManager()
