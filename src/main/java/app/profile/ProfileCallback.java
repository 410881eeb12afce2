/*
 * Takes a ProfileTools RESULT code and optional detail data.
 */
package app.profile;

public interface ProfileCallback {
    void onResult(int resultCode, Object data);
}
