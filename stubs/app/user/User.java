// Stand-in for the OneSignal SDK's user manager (internal name; not served): a type only, as no member is used.
package app.user;

public final class User {
}
