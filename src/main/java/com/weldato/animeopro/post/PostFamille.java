/*
 * Family post: a Post plus a pad id, which SavePost stores as POST_FAMILY together with that pad
 * id.
 */
package com.weldato.animeopro.post;

public class PostFamille extends Post {
    protected int padId;

    public PostFamille(String text, String picturePath, long timestamp, int padId) {
        super(text, picturePath, timestamp);
        this.padId = padId;
    }

    public int getPadId() {
        return padId;
    }
}
