// Stand-in for the OneSignal SDK's Model (not served): named properties in a map. A getter given a
// create function stores and returns its value when the property is absent; without one, an absent
// property throws.
package com.onesignal.common.modeling

open class Model {
    private val data = HashMap<String, Any?>()

    private fun <T> get(name: String, create: (() -> T)?): T {
        if (!data.containsKey(name) && create != null) {
            data[name] = create()
        }
        @Suppress("UNCHECKED_CAST")
        return data[name] as T ?: throw NullPointerException("property $name is not set")
    }

    protected fun getLongProperty(name: String, create: (() -> Long)? = null): Long = get(name, create)

    protected fun getStringProperty(name: String, create: (() -> String)? = null): String = get(name, create)

    protected fun getBooleanProperty(name: String, create: (() -> Boolean)? = null): Boolean = get(name, create)

    protected fun setLongProperty(name: String, value: Long) {
        data[name] = value
    }

    protected fun setStringProperty(name: String, value: String) {
        data[name] = value
    }

    protected fun setBooleanProperty(name: String, value: Boolean) {
        data[name] = value
    }
}
