package common;

/** Gives a signed-in client access to the user's account. */
public interface AccountAccessor {
}
