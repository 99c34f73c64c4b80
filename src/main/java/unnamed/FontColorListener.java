package unnamed;

public interface FontColorListener {
    /**
     * isMe is true when the "me" area was tapped and false for "you".
     */
    void onColorChosen(int position, boolean isMe);
}
