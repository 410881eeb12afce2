package app.profile;

/**
 * Runnable that hands a result code and its payload to the saver's callback.
 */
public final class ProfileRunnable implements Runnable {
    public final ProfileSaver owner;
    public final int resultCode;
    public final Object payload;

    /**
     * Creates an instance of {@link ProfileRunnable}.
     *
     * @param owner          The profile saver.
     * @param resultCode     The result code to report.
     * @param payload        The data passed along with the result.
     */
    public ProfileRunnable(ProfileSaver owner, int resultCode, Object payload) {
        this.owner = owner;
        this.resultCode = resultCode;
        this.payload = payload;
    }

    /**
     * Runs on the saver's executor, so the callback gets the code and payload on that executor's
     * thread rather than on the thread that posted them.
     */
    @Override
    public final void run() {
        owner.callback.onResult(resultCode, payload);
    }
}
