package leo.daily.horoscopes;

/**
 * Names and codes shared by the screens and the request helpers.
 */
public interface Const {

    /**
     * Server methods; value() is the last part of the request URL and a cache key prefix.
     */
    enum ApiName {
        article_list, article_data, more_comments, comment_post, daily_data, apps_comments,
        yearly_horoscope, year_horoscope, zodiac_characteristic, chinese_zodiac, compatibility,
        video_list;

        /**
         * The constant's own name is what gets sent, so renaming a constant changes its URL part
         * and cache key.
         */
        public String value() {
            return name();
        }
    }

    /**
     * Result codes that the server puts in its answers; 0 is success.
     */
    enum ApiResCode {
        /**
         * Codes must stay unique, because intToEnum returns the first constant with a matching
         * code.
         */
        success(0), xml_file_error(1), db_connect_err(2), parameter_err(3), db_fetching_err(4),
        data_validation_err(5), data_parse_err(6);

        private final int code;

        ApiResCode(int code) {
            this.code = code;
        }

        /**
         * Returns null for a code that is not listed.
         */
        public static ApiResCode intToEnum(int code) {
            // A linear scan over the seven listed codes.
            for (ApiResCode resCode : values()) {
                if (resCode.code == code) {
                    return resCode;
                }
            }
            // Callers must handle null, for example intToEnum(7) or any negative code.
            return null;
        }
    }

    /**
     * Names of the fields in the server's answers.
     */
    enum ApiResParamNm {
        resultcode;

        /**
         * The constant name is the field name in the answer, so a rename stops the field from
         * being found.
         */
        public String value() {
            return name();
        }
    }

    /**
     * Names of the request parameters.
     */
    enum ApiReqParamNm {
        article_id, comment_mode, comment_type, comment_key, comment_posted_name, comment_date,
        comment_root_id, comment_content, daily_horo_type, daily_categ_type, yearly_type, year_type,
        year_category_type, zodiac_type, chinese_type, man_type, woman_type, youtube_zodiac_type;

        /**
         * The constant name is the parameter name the server reads, so these must match it
         * exactly.
         */
        public String value() {
            return name();
        }
    }

    /**
     * The twelve signs, in the order of their ids 0 to 11.
     */
    enum Horoscope {
        /**
         * Declaration order is the id: ordinal() 0 is ARIES and 11 is PISCES, so reordering
         * changes which sign an id picks.
         */
        ARIES("Aries"), TAURUS("Taurus"), GEMINI("Gemini"), CANCER("Cancer"), LEO("Leo"),
        VIRGO("Virgo"), LIBRA("Libra"), SCORPIO("Scorpio"), SAGITTARIUS("Sagittarius"),
        CAPRICORN("Capricorn"), AQUARIUS("Aquarius"), PISCES("Pisces");

        private final String displayName;

        Horoscope(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
