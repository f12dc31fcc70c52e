package leo.daily.horoscopes.model;

import leo.daily.horoscopes.view.ICommentsListElement;

/**
 * A comment as the server sends it; rootId is 0 for a top-level comment, else the comment it
 * answers.
 */
public class CommentTo implements ICommentsListElement {

    private int id;
    private String postedName;
    private String date;
    private String content;
    public int rating;
    public int rootId;
    /**
     * Being transient, Java serialization and Gson both skip it, so a cached or freshly loaded
     * comment starts as not liked.
     */
    public transient boolean wasLiked;

    @Override
    public int getId() {
        return id;
    }

    public int getCommentId() {
        return id;
    }

    public String getPostedName() {
        return postedName;
    }

    public String getDate() {
        return date;
    }

    public String getCommentContent() {
        return content;
    }
}
