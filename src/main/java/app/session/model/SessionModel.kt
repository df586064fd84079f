/*
 * Exposes typed session fields backed by the property store of a OneSignal Model. Each getter and
 * setter pair shares one key string, so the two must stay spelled alike.
 */
package app.session.model

import com.onesignal.common.modeling.Model

class SessionModel : Model() {
    fun getActiveDuration(): Long {
        // Reads 0 until a duration has been set.
        return getLongProperty("activeDuration") { 0L }
    }

    /**
     * The focus and start times default to the current time, stored by the first read.
     */
    fun getFocusTime(): Long {
        return getLongProperty("focusTime") { System.currentTimeMillis() }
    }

    fun getSessionId(): String {
        // Has no default supplier, unlike the other getters.
        return getStringProperty("sessionId")
    }

    fun getStartTime(): Long {
        return getLongProperty("startTime") { System.currentTimeMillis() }
    }

    fun isValid(): Boolean {
        // A session counts as invalid until setValid(true) is called.
        return getBooleanProperty("isValid") { false }
    }

    fun setActiveDuration(value: Long) {
        setLongProperty("activeDuration", value)
    }

    fun setFocusTime(value: Long) {
        setLongProperty("focusTime", value)
    }

    fun setSessionId(value: String) {
        setStringProperty("sessionId", value)
    }

    fun setStartTime(value: Long) {
        setLongProperty("startTime", value)
    }

    fun setValid(value: Boolean) {
        setBooleanProperty("isValid", value)
    }

}
