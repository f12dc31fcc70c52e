package leo.daily.horoscopes.http.response;

import java.util.List;

import leo.daily.horoscopes.model.CommentTo;

/**
 * The comments of one page, replies after their root.
 */
public class GetCommentsResponse extends StateResponse {
    /**
     * Replies follow their root comment, so list order is display order.
     */
    public List<CommentTo> comments;
}
