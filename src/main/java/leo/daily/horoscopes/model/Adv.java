package leo.daily.horoscopes.model;

import leo.daily.horoscopes.view.ICommentsListElement;

/**
 * An ad row among the comments.
 */
public class Adv implements ICommentsListElement {

    private final int id;

    /**
     * Stored as given and reported by getId() for this row.
     */
    public Adv(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }
}
