/*
 * Keeps one PushTokenProcessor per account id, creating it on the first request for that id and
 * returning the same one afterwards.
 */
package app.push.fcm

import device.HydraAPI

object PushControllerRegistry {

    private val controllers = mutableMapOf<String?, PushTokenProcessor>()

    fun getController(hydraInstance: HydraAPI, ): PushTokenProcessor {
        println("Controller Size : ${controllers.size}")
        var controller = controllers[hydraInstance.coreState.hydraConfig?.accountId]
        if(controller == null){
            // Checks again under the lock so concurrent first calls for one account end up with a
            // single processor.
            synchronized(PushControllerRegistry::class.java) {
                controller = controllers[hydraInstance.coreState.hydraConfig?.accountId]
                if(controller == null){
                    controller = PushTokenProcessor(hydraInstance)
                }
                controllers[hydraInstance.coreState.hydraConfig?.accountId!!] = controller!!
            }
        }
        return controller!!
    }
}
