package inappmessage.core;

/**
 * Tracker the presenter casts its event listener to.
 */
public interface AnalyticsTracker {
}
