// Stand-in for Firebase's RemoteMessage (Google's push service, not rebuilt): a message's data.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
