// Stand-in for the MiPush service's protocol action types (the MiPush system service isn't
// served).
package lib.push.protocol;

public enum ActionType {
    Notification, Command, AckMessage
}
