// Stand-in for the OneSignal SDK's in-app message manager (internal name; not served): a type only, as no member is used.
package app.inappmessages;

public final class InAppMessages {
}
