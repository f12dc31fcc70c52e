package leo.daily.horoscopes.http.response;

import java.io.Serializable;

/**
 * The server's answer to a post or a like: 0 is success, any other code an error.
 */
public class StateResponse implements Serializable {
    /**
     * Being Serializable lets Cache store any answer; fields added in subclasses must stay
     * serializable too.
     */
    public int resultCode;
}
