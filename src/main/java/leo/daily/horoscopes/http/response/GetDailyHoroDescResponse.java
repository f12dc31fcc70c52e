package leo.daily.horoscopes.http.response;

/**
 * One daily page: the text, the date of its period and the optional special line.
 */
public class GetDailyHoroDescResponse extends StateResponse {
    /**
     * WidgetUpdater treats a null horoscope as no answer at all.
     */
    public String horoscope;
    public String dailyDate;
    public String dailySpecial;
}
