package app.timer;

/**
 * Animator of the in-app message windows.
 */
public class MessageAnimator {
}
