/*
 * A plain holder with one public field and no behaviour.
 */
package unnamed;

/**
 * One queued dialog text; the canvas opens the head of the queue when no dialog is shown.
 */
public final class DialogMessage {
    public String text;
}
