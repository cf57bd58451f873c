/*
 * Converts a push Bundle, whose values are strings and in places JSON text, into a
 * NotificationPayload. parse copies the plain fields and hands the JSON ones to helpers: the body
 * with an optional single CTA, optional expandable details with a CTA array and a style, and a
 * custom key/value array. No helper catches errors, so a missing required field, malformed JSON or
 * an unknown enum name throws out of parse. The source Bundle is kept in the result.
 */
package notification2

import android.os.Bundle
import app.notification.ActionType
import app.notification.CallToAction
import app.notification.ExpandedStyle
import app.notification.NotificationBody
import app.notification.NotificationExpandedDetails
import app.notification.NotificationPayload
import org.json.JSONArray
import org.json.JSONObject

internal class NotificationPayloadParser {
	private val logTag = "NotificationPayloadParser"
	
	private fun parseNotificationBody(payload: Bundle): NotificationBody {
		val bodyJSON = payload.getString("body")
		val bodyJSONObject = JSONObject(bodyJSON)
		// Title and image use optString, so absent keys give empty strings, which the builder
		// treats as no image; message uses getString and throws JSONException when missing.
		val title = bodyJSONObject.optString("title")
		val message = bodyJSONObject.getString("message")
		val image = bodyJSONObject.optString("image")
		val ctaJSON = bodyJSONObject.optString("cta")
		// The cta text is parsed into an object only when non-blank; otherwise the body has no
		// CTA.
		val notificationCta = if (!ctaJSON.isNullOrBlank()) {
			parseCta(JSONObject(bodyJSONObject.optString("cta")))
		} else {
			null
		}
		return NotificationBody(title, message, image, notificationCta)
	}
	
	private fun parseCta(ctaJSONObject: JSONObject): CallToAction {
		val actionText = ctaJSONObject.optString("actionText")
		val actionType = ctaJSONObject.optString("type")
		// The type must match an ActionType constant name exactly; a missing type gives an empty
		// string, so valueOf throws IllegalArgumentException and the whole parse fails.
		val actionTypeEnum = ActionType.valueOf(actionType)
		val actionValue = ctaJSONObject.optString("action")
		return CallToAction(actionText, actionTypeEnum, actionValue)
	}
	
	private fun parseCtaList(ctaJSONArray: JSONArray): List<CallToAction> {
		// A 5-element array keeps its first 3 entries, a 2-element array keeps both; each element
		// must be an object or getJSONObject throws.
		val limit = minOf(ctaJSONArray.length(), 3) // Limit to 3 CTAs
		val ctaList = ArrayList<CallToAction>(limit)
		
		for (i in 0 until limit) {
			val obj = ctaJSONArray.getJSONObject(i)
			ctaList.add(parseCta(obj))
		}
		return ctaList
	}
	
	private fun parseCustomData(payload: Bundle): Map<String, String> {
		val customData = mutableMapOf<String, String>()
		val customJSON = payload.getString("custom")
		// Custom is required as a JSON array, and every entry needs both key and value.
		val customJsonArray = JSONArray(customJSON)

		for (i in 0 until customJsonArray.length()) {
			val obj = customJsonArray.getJSONObject(i)
			val key = obj.getString("key")
			val value = obj.getString("value")
			// A repeated key keeps its last value, so entries a=1 then a=2 give a=2.
			customData[key] = value
		}
		return customData
	}
	
	private fun parseExpandableDetails(payload: Bundle): NotificationExpandedDetails? {
		// An absent expandableDetails gives null and no expanded style; when present it must carry
		// message and style.
		val expandableDetails = payload.getString("expandableDetails")?.let {
			
			val notificationExpandableJSONObject = JSONObject(it)
			val message = notificationExpandableJSONObject.getString("message")
			val image = notificationExpandableJSONObject.optString("image")
			
			// Missing or blank ctas give an empty list, which the builder treats as no buttons.
			val notificationCta = if (!notificationExpandableJSONObject.optString("ctas").isNullOrBlank()) {
				parseCtaList(JSONArray(notificationExpandableJSONObject.optString("ctas")))
			} else {
				listOf()
			}
			
			val styleStr = notificationExpandableJSONObject.getString("style")
			// The style must name an ExpandedStyle constant exactly, or valueOf throws.
			val expandedStyle = ExpandedStyle.valueOf(styleStr)
			
			return@let NotificationExpandedDetails(
				message = message,
				image = image,
				ctas = notificationCta,
				style = expandedStyle
			)
		}
		return expandableDetails
	}
	
	fun parse(payload: Bundle): NotificationPayload {
		// Absent cuid, scope and senderSource become empty strings, while campaignId, variationId
		// and senderId stay null.
		return NotificationPayload(
			campaignId = payload.getString("campaignId"),
			cuid = payload.getString("cuid") ?: "",
			scope = payload.getString("scope") ?: "",
			variationId = payload.getString("variationId"),
			senderId = payload.getString("senderId"),
			senderSource = payload.getString("senderSource") ?: "",
			notificationBody = parseNotificationBody(payload),
			notificationExpandedDetails = parseExpandableDetails(payload),
			customData = parseCustomData(payload),
			payload = payload
		)
	}
	
	
}
