package leo.daily.horoscopes.view;

/**
 * A row of the comment list: a comment or an ad.
 */
public interface ICommentsListElement {
    /**
     * Both comments and ad rows answer this; CommentTo returns its comment id.
     */
    int getId();
}
