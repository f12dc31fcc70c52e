package leo.daily.horoscopes.http.response;

/**
 * A description text: a compatibility pair or the sign's characteristic.
 */
public class GetCompHoroDescResponce extends StateResponse {
    /**
     * Gson leaves this null when the answer lacks the field.
     */
    public String horoDesc;
}
