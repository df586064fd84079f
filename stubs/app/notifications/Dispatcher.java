// Stand-in for the OneSignal SDK's notification manager (internal name; not served): a type only, as no member is used.
package app.notifications;

public final class Dispatcher {
}
