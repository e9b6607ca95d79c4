/*
 * Static string helpers for the client: zero-padding of time parts, byte-size and port formatting,
 * digit and blank checks, URL encoding for request bodies, and Russian names for time zone ids.
 * The only shared state is the translation map, which the static initializer fills once at class
 * load and both getTimezoneTranslation overloads then only read. The two nested comparators order
 * strings that contain numbers, and DigitalComparator calls isLongValue to decide whether a digit
 * string can be parsed.
 */
package dssl.client.util;

import dssl.client.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StringUtils {

    /**
     * Maps a time zone id to its Russian display name. It is read only by the
     * getTimezoneTranslation overloads, and only when the language is "ru".
     */
    private static Map<String, String> ruTimezoneTranslations = new HashMap<>();

    static {
        // Only the ids listed in this block get a translation. Any other id, even one from the
        // same region, is returned unchanged by the lookup methods.
        ruTimezoneTranslations.put("Africa/Ceuta", "Африка/Сеута");
        ruTimezoneTranslations.put("Africa/Kinshasa", "Африка/Киншаса");
        ruTimezoneTranslations.put("Africa/Lubumbashi", "Африка/Лубуманши");
        ruTimezoneTranslations.put("America/Anchorage", "Америка/Анкорейдж");
        ruTimezoneTranslations.put("America/Araguaina", "Америка/Арагуайна");
        ruTimezoneTranslations.put("America/Argentina/La_Rioja", "Америка/Аргентина/Ла Риойа");
        ruTimezoneTranslations.put("America/Argentina/Rio_Gallegos", "Америка/Аргентина/Рио Галлегос");
        ruTimezoneTranslations.put("America/Argentina/Salta", "Америка/Аргентина/Салта");
        ruTimezoneTranslations.put("America/Argentina/San_Juan", "Америка/Аргентина/Сан Хуан");
        ruTimezoneTranslations.put("America/Argentina/San_Luis", "Америка/Аргентина/Сан Льюис");
        ruTimezoneTranslations.put("America/Argentina/Tucuman", "Америка/Аргентина/Тукуман");
        ruTimezoneTranslations.put("America/Argentina/Ushuaia", "Америка/Аргентина/Ушуая");
        ruTimezoneTranslations.put("America/Bahia", "Америка/Бахая");
        ruTimezoneTranslations.put("America/Bahia_Banderas", "Америка/Бахая Бандерас");
        ruTimezoneTranslations.put("America/Belem", "Америка/Белем");
        ruTimezoneTranslations.put("America/Blanc-Sablon", "Америка/Бланк-Саблон");
        ruTimezoneTranslations.put("America/Boa_Vista", "Америка/Боа Виста");
        ruTimezoneTranslations.put("America/Boise", "Америка/Бойс");
        ruTimezoneTranslations.put("America/Cambridge_Bay", "Америка/Кембридж Бей");
        ruTimezoneTranslations.put("America/Campo_Grande", "Америка/Кампо Гранд");
        ruTimezoneTranslations.put("America/Cancun", "Америка/Канхун");
        ruTimezoneTranslations.put("America/Chicago", "Америка/Чикаго");
        ruTimezoneTranslations.put("America/Chihuahua", "Америка/Чихуахуа");
        ruTimezoneTranslations.put("America/Creston", "Америка/Крестон");
        ruTimezoneTranslations.put("America/Cuiaba", "Америка/Куяба");
        ruTimezoneTranslations.put("America/Danmarkshavn", "Америка/Данмаркшавн");
        ruTimezoneTranslations.put("America/Dawson", "Америка/Доусон");
        ruTimezoneTranslations.put("America/Dawson_Creek", "Америка/Доусон Крик");
        ruTimezoneTranslations.put("America/Denver", "Америка/Денвер");
        ruTimezoneTranslations.put("America/Detroit", "Америка/Детройт");
        ruTimezoneTranslations.put("America/Edmonton", "Америка/Эдмонтон");
        ruTimezoneTranslations.put("America/Eirunepe", "Америка/Эйрунепе");
        ruTimezoneTranslations.put("America/Fortaleza", "Америка/Форталеза");
        ruTimezoneTranslations.put("America/Glace_Bay", "Америка/Грейс Бей");
        ruTimezoneTranslations.put("America/Godthab", "Америка/Годтаб");
        ruTimezoneTranslations.put("America/Goose_Bay", "Америка/Гус Бей");
        ruTimezoneTranslations.put("America/Guayaquil", "Америка/Гуайаквил");
        ruTimezoneTranslations.put("America/Halifax", "Америка/Халифакс");
        ruTimezoneTranslations.put("America/Hermosillo", "Америка/Хермосилло");
        ruTimezoneTranslations.put("America/Indiana/Knox", "Америка/Индиана/Кнокс");
        ruTimezoneTranslations.put("America/Indiana/Marengo", "Америка/Индиана/Маренго");
        ruTimezoneTranslations.put("America/Indiana/Petersburg", "Америка/Индиана/Петербург");
        ruTimezoneTranslations.put("America/Indiana/Tell_City", "Америка/Индиана/Телл-Сити");
        ruTimezoneTranslations.put("America/Indiana/Vevay", "Америка/Индиана/Вивей");
        ruTimezoneTranslations.put("America/Indiana/Vincennes", "Америка/Индиана/Винсеннес");
        ruTimezoneTranslations.put("America/Indiana/Winamac", "Америка/Индиана/Винамак");
        ruTimezoneTranslations.put("America/Inuvik", "Америка/Инувик");
        ruTimezoneTranslations.put("America/Iqaluit", "Америка/Иквалит");
        ruTimezoneTranslations.put("America/Juneau", "Америка/Джуноу");
        ruTimezoneTranslations.put("America/Kentucky/Monticello", "Америка/Кентуки/Монтичелло");
        ruTimezoneTranslations.put("America/Los_Angeles", "Америка/Лос Анджелес");
        ruTimezoneTranslations.put("America/Maceio", "Америка/Масейо");
        ruTimezoneTranslations.put("America/Manaus", "Америка/Манаус");
        ruTimezoneTranslations.put("America/Matamoros", "Америка/Матаморос");
        ruTimezoneTranslations.put("America/Mazatlan", "Америка/Мазатлан");
        ruTimezoneTranslations.put("America/Menominee", "Америка/Меномини");
        ruTimezoneTranslations.put("America/Merida", "Америка/Мерида");
        ruTimezoneTranslations.put("America/Mexico_City", "Америка/Мексико Сити");
        ruTimezoneTranslations.put("America/Moncton", "Америка/Монктон");
        ruTimezoneTranslations.put("America/Monterrey", "Америка/Монтерри");
        ruTimezoneTranslations.put("America/New_York", "Америка/Нью Йорк");
        ruTimezoneTranslations.put("America/Nipigon", "Америка/Нипиго");
        ruTimezoneTranslations.put("America/Nome", "Америка/Ном");
        ruTimezoneTranslations.put("America/Noronha", "Америка/Норонха");
        ruTimezoneTranslations.put("America/North_Dakota/Beulah", "Америка/Северная Дакота/Беула");
        ruTimezoneTranslations.put("America/North_Dakota/Center", "Америка/Северная Дакота/Центр");
        ruTimezoneTranslations.put("America/North_Dakota/New_Salem", "Америка/Северная Дакота/Нью Салем");
        ruTimezoneTranslations.put("America/Ojinaga", "Америка/Оджинага");
        ruTimezoneTranslations.put("America/Pangnirtung", "Америка/Пангниртунг");
        ruTimezoneTranslations.put("America/Phoenix", "Америка/Феникс");
        ruTimezoneTranslations.put("America/Porto_Velho", "Америка/Порто Вело");
        ruTimezoneTranslations.put("America/Rainy_River", "Америка/Райни Ривер");
        ruTimezoneTranslations.put("America/Rankin_Inlet", "Америка/Ранкин Инлет");
        ruTimezoneTranslations.put("America/Recife", "Америка/Рецифе");
        ruTimezoneTranslations.put("America/Regina", "Америка/Реджина");
        ruTimezoneTranslations.put("America/Resolute", "Америка/Резолют");
        ruTimezoneTranslations.put("America/Rio_Branco", "Америка/Рио Бранко");
        ruTimezoneTranslations.put("America/Santa_Isabel", "Америка/Санта Изабель");
        ruTimezoneTranslations.put("America/Santarem", "Америка/Сантарем");
        ruTimezoneTranslations.put("America/Santiago", "Америка/Сантинаго");
        ruTimezoneTranslations.put("America/Sao_Paulo", "Америка/Сао Пауло");
        ruTimezoneTranslations.put("America/Scoresbysund", "Америка/Скорбисунд");
        ruTimezoneTranslations.put("America/Sitka", "Америка/Ситка");
        ruTimezoneTranslations.put("America/St_Johns", "Америка/Св Джонс");
        ruTimezoneTranslations.put("America/Swift_Current", "Америка/Свифт Куррент");
        ruTimezoneTranslations.put("America/Thule", "Америка/Туле");
        ruTimezoneTranslations.put("America/Thunder_Bay", "Америка/Тандер Бей");
        ruTimezoneTranslations.put("America/Tijuana", "Америка/Тихуана");
        ruTimezoneTranslations.put("America/Toronto", "Америка/Торонто");
        ruTimezoneTranslations.put("America/Vancouver", "Америка/Ванкувер");
        ruTimezoneTranslations.put("America/Whitehorse", "Америка/Уайтхорс");
        ruTimezoneTranslations.put("America/Winnipeg", "Америка/Виннипег");
        ruTimezoneTranslations.put("America/Yakutat", "Америка/Йакутат");
        ruTimezoneTranslations.put("America/Yellowknife", "Америка/Йеллоннайф");
        ruTimezoneTranslations.put("Antarctica/Casey", "Антарктика/Кейси");
        ruTimezoneTranslations.put("Antarctica/Davis", "Антарктика/Дэвид");
        ruTimezoneTranslations.put("Antarctica/DumontDUrville", "Антарктика/Думонт Дурвиль");
        ruTimezoneTranslations.put("Antarctica/Macquarie", "Антарктика/Макквайр");
        ruTimezoneTranslations.put("Antarctica/Mawson", "Антарктика/Моусон");
        ruTimezoneTranslations.put("Antarctica/McMurdo", "Антарктика/МакМурдо");
        ruTimezoneTranslations.put("Antarctica/Palmer", "Антарктика/Пальмер");
        ruTimezoneTranslations.put("Antarctica/Rothera", "Антарктика/Ротера");
        ruTimezoneTranslations.put("Antarctica/Syowa", "Антарктика/Суова");
        ruTimezoneTranslations.put("Antarctica/Vostok", "Антарктика/Восток");
        ruTimezoneTranslations.put("Asia/Almaty", "Азия/Алматы");
        ruTimezoneTranslations.put("Asia/Anadyr", "Азия/Анадыр");
        ruTimezoneTranslations.put("Asia/Aqtau", "Азия/Актау");
        ruTimezoneTranslations.put("Asia/Aqtobe", "Азия/Актобе");
        ruTimezoneTranslations.put("Asia/Choibalsan", "Азия/Чойбалсан");
        ruTimezoneTranslations.put("Asia/Hovd", "Азия/Ховд");
        ruTimezoneTranslations.put("Asia/Irkutsk", "Азия/Иркутстк");
        ruTimezoneTranslations.put("Asia/Jakarta", "Азия/Джакарта");
        ruTimezoneTranslations.put("Asia/Jayapura", "Азия/Джаяпура");
        ruTimezoneTranslations.put("Asia/Kamchatka", "Азия/Камчатка");
        ruTimezoneTranslations.put("Asia/Khandyga", "Азия/Хандыга");
        ruTimezoneTranslations.put("Asia/Krasnoyarsk", "Азия/Красноярск");
        ruTimezoneTranslations.put("Asia/Kuala_Lumpur", "Азия/Каула Лумпур");
        ruTimezoneTranslations.put("Asia/Kuching", "Азия/Кучинг");
        ruTimezoneTranslations.put("Asia/Magadan", "Азия/Магадан");
        ruTimezoneTranslations.put("Asia/Makassar", "Азия/Макассар");
        ruTimezoneTranslations.put("Asia/Novokuznetsk", "Азия/Новокузнецк");
        ruTimezoneTranslations.put("Asia/Novosibirsk", "Азия/Новосибирск");
        ruTimezoneTranslations.put("Asia/Omsk", "Азия/Омск");
        ruTimezoneTranslations.put("Asia/Oral", "Азия/Орал");
        ruTimezoneTranslations.put("Asia/Pontianak", "Азия/Понтианак");
        ruTimezoneTranslations.put("Asia/Qyzylorda", "Азия/Кызылорда");
        ruTimezoneTranslations.put("Asia/Sakhalin", "Азия/Сахалин");
        ruTimezoneTranslations.put("Asia/Samarkand", "Азия/Самарканд");
        ruTimezoneTranslations.put("Asia/Shanghai", "Азия/Шанхай");
        ruTimezoneTranslations.put("Asia/Tashkent", "Азия/Ташкент");
        ruTimezoneTranslations.put("Asia/Ulaanbaatar", "Азия/Улан-Батор");
        ruTimezoneTranslations.put("Asia/Urumqi", "Азия/Урумчи");
        ruTimezoneTranslations.put("Asia/Ust-Nera", "Азия/Уст-Нера");
        ruTimezoneTranslations.put("Asia/Vladivostok", "Азия/Владивосток");
        ruTimezoneTranslations.put("Asia/Yakutsk", "Азия/Якутск");
        ruTimezoneTranslations.put("Asia/Yekaterinburg", "Азия/Екатиренбург");
        ruTimezoneTranslations.put("Atlantic/Azores", "Атлантика/Азорские острова");
        ruTimezoneTranslations.put("Atlantic/Canary", "Атлантика/Канарские острова");
        ruTimezoneTranslations.put("Atlantic/Madeira", "Атлантика/Мадейра");
        ruTimezoneTranslations.put("Australia/Adelaide", "Австралия/Аделаида");
        ruTimezoneTranslations.put("Australia/Brisbane", "Австралия/Брисбейн");
        ruTimezoneTranslations.put("Australia/Broken_Hill", "Австралия/Брокен Хилл");
        ruTimezoneTranslations.put("Australia/Currie", "Австралия/Карри");
        ruTimezoneTranslations.put("Australia/Darwin", "Австралия/Дарвин");
        ruTimezoneTranslations.put("Australia/Hobart", "Австралия/Хобарт");
        ruTimezoneTranslations.put("Australia/Lindeman", "Австралия/Линдеман");
        ruTimezoneTranslations.put("Australia/Melbourne", "Австралия/Мельбурн");
        ruTimezoneTranslations.put("Australia/Perth", "Австралия/Перт");
        ruTimezoneTranslations.put("Australia/Sydney", "Австралия/Сидней");
        ruTimezoneTranslations.put("Europe/Berlin", "Европа/Берлин");
        ruTimezoneTranslations.put("Europe/Busingen", "Европа/Бюзинген");
        ruTimezoneTranslations.put("Europe/Kaliningrad", "Европа/Калининград");
        ruTimezoneTranslations.put("Europe/Kiev", "Европа/Киев");
        ruTimezoneTranslations.put("Europe/Lisbon", "Европа/Лисбон");
        ruTimezoneTranslations.put("Europe/Madrid", "Европа/Мадрид");
        ruTimezoneTranslations.put("Europe/Moscow", "Европа/Москва");
        ruTimezoneTranslations.put("Europe/Samara", "Европа/Самара");
        ruTimezoneTranslations.put("Europe/Simferopol", "Европа/Симферополь");
        ruTimezoneTranslations.put("Europe/Uzhgorod", "Европа/Ужгород");
        ruTimezoneTranslations.put("Europe/Volgograd", "Европа/Волгоград");
        ruTimezoneTranslations.put("Europe/Zaporozhye", "Европа/Запорожье");
        ruTimezoneTranslations.put("Pacific/Auckland", "Тихий океан/Оклэнд");
        ruTimezoneTranslations.put("Pacific/Enderbury", "Тихий океан/Эндербури");
        ruTimezoneTranslations.put("Pacific/Galapagos", "Тихий океан/Галапагосские острова");
        ruTimezoneTranslations.put("Pacific/Honolulu", "Тихий океан/Гонолулу");
        ruTimezoneTranslations.put("Pacific/Johnston", "Тихий океан/Джонстон");
        ruTimezoneTranslations.put("Pacific/Kosrae", "Тихий океан/Кусаие");
        ruTimezoneTranslations.put("Pacific/Kwajalein", "Тихий океан/Кваджалейн");
        ruTimezoneTranslations.put("Pacific/Majuro", "Тихий океан/Маджуро");
        ruTimezoneTranslations.put("Pacific/Midway", "Тихий океан/Мидуэй");
        ruTimezoneTranslations.put("Pacific/Tahiti", "Тихий океан/Таити");
        ruTimezoneTranslations.put("Pacific/Tarawa", "Тихий океан/Тарава");
        ruTimezoneTranslations.put("Pacific/Wake", "Тихий океан/Уэйк");
    }

    /**
     * Reports whether Long.valueOf accepts the text. A leading '-' or '+' is accepted. Spaces, an
     * empty string and values outside the long range are rejected; for example,
     * "9223372036854775808" gives false. A null argument also ends in NumberFormatException, so it
     * gives false too.
     */
    public static boolean isLongValue(String s) {
        try {
            Long.valueOf(s);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Left-pads with zeros to at least three characters: 7 gives "007", 42 gives "042" and 1234
     * stays "1234". Values of 100 and above are never cut down.
     */
    public static String threeDigitString(long time) {
        return time == 0
                ? "000"
                : time < 10
                ? "00" + time
                : time < 100
                ? "0" + time
                : String.valueOf(time);
    }

    /**
     * Left-pads to at least two characters: 5 gives "05" and 123 stays "123".
     */
    public static String twoDigitString(long time) {
        return time == 0
                ? "00"
                : time < 10
                ? "0" + time
                : String.valueOf(time);
    }

    /**
     * Zero and negative sizes return a plain "0" with no unit.
     */
    public static String readableFileSize(long size) {
        if (size <= 0)
            return "0";
        // The index into this array is the number of times 1024 fits, as a power, into the size.
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is floor(log base 1024 of size). For 1536 the log is about 1.06, which gives
        // 1 and the unit "KB". For 1000 it is about 0.997, which gives 0 and the unit "B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // The pattern keeps at most one fraction digit and groups thousands. 1536 becomes 1.5 and
        // prints "1.5 KB", and 1000 prints "1,000 B".
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * The digital comparator class
     */
    public static class DigitalComparator implements Comparator<String> {

        /**
         * The constructor for the DigitalComparator class
         */
        public DigitalComparator() {
        }

        /**
         * Compare the strings
         */
        public int compare(String str1, String str2) {
            // Get the strings without the digits
            String firstCleared = str1 != null ? str1.replaceAll("[0-9]", "") : "";
            // A null string counts as empty text here and as the number 0 below. It therefore
            // sorts with strings that have no letters and no digits.
            String secondCleared = str2 != null ? str2.replaceAll("[0-9]", "") : "";
            // If the alphabetical order is different
            int letterResult = firstCleared.compareTo(secondCleared);
            // Non-digit text decides first, whatever the numbers are. "a10" against "b2" compares
            // "a" with "b" and returns a negative value.
            if (letterResult != 0)
                return letterResult;
            // Get the string digits
            String firstDigits = str1 != null ? str1.replaceAll("[^0-9]", "") : "0";
            // All digits in the string are joined into one number, even when they are in separate
            // groups: "v1.2" yields "12" and "v12" also yields "12".
            String secondDigits = str2 != null ? str2.replaceAll("[^0-9]", "") : "0";
            // Handle the string digits
            String finalFirstDigits = (firstDigits.length() != 0 && StringUtils.isLongValue(firstDigits) ? firstDigits : "0");
            // A string with no digits, or with more digits than a long can hold, counts as 0. So
            // "abc" and "abc0" tie at this step.
            String finalSecondDigits = (secondDigits.length() != 0 && StringUtils.isLongValue(secondDigits) ? secondDigits : "0");
            // Return the result
            Long firstNum = Long.parseLong(finalFirstDigits);
            Long secondNum = Long.parseLong(finalSecondDigits);
            // With equal text, the numeric value decides: "file10" against "file9" compares 10
            // with 9 and returns 1. Equal values fall back to plain string order, so "a01" sorts
            // before "a1". If either string is null, the result is 0.
            if (firstNum > secondNum)
                return 1;
            else if (firstNum < secondNum)
                return -1;
            else return str1 != null && str2 != null ? str1.compareTo(str2) : 0;
        }

    }

    /**
     * Builds the value as a base-256 number over the UTF-16 chars: "ab" gives 97 * 256 + 98 =
     * 24930. The empty string gives 0.
     */
    public static long getIdForString(String input) {
        // Go through all the input characters
        int sum = 0;
        // sum is an int, so for longer inputs each step wraps modulo 2^32. The final value is
        // widened to long only after the loop.
        for (int i = 0, charCount = input.length(); i < charCount; ++i)
            sum = sum * 256 + input.charAt(i);
        // Return the result
        return sum;
    }

    /**
     * Drops every non-digit from the build's version name and reads what is left as one number:
     * "1.2.3" gives 123. A name with no digits, or one too long for an int, gives -1.
     */
    public static int getVersionNameAsInt() {
        // A non-digit run of any length is removed as a whole, so "10.0.1-beta" becomes "1001".
        String verString = BuildConfig.VERSION_NAME.replaceAll("\\D+", "");
        int version;
        try {
            version = Integer.parseInt(verString);
        } catch (NumberFormatException e) {
            version = -1;
        }
        return version;
    }

    /**
     * URLEncoder produces form encoding, where a space becomes '+'. A '+' that was in the input
     * has already been encoded as "%2B", so the replace changes only spaces: "a b+c" becomes
     * "a%20b%2Bc".
     */
    public static String encodeForPost(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            // do nothing
        }
        // Reached only if the UTF-8 charset is refused. Every Java platform must support it, so in
        // practice the encoded form is returned above.
        return text;
    }

    /**
     * A null id returns null. The language must not be null, because equals is called on it.
     */
    public static String getTimezoneTranslation(String timezoneId, String language) {
        if (timezoneId == null) {
            return null;
        }
        Map<String, String> translations = null;
        // "ru" is the only language with a table. The comparison is case-sensitive, so "RU" gets
        // no translation.
        if (language.equals("ru")) {
            translations = ruTimezoneTranslations;
        }
        // Without a table the id comes back as given, for example "Europe/Moscow" for "en".
        if (translations == null) {
            return timezoneId;
        }
        // An id missing from the table also falls back to itself, so the caller always gets
        // something to display for a non-null id.
        String translation = translations.get(timezoneId);
        if (translation != null) {
            return translation;
        } else {
            return timezoneId;
        }
    }

    /**
     * Same lookup as the single-id overload, applied to each element. A null list returns null,
     * and the language must not be null.
     */
    public static List<String> getTimezoneTranslation(List<String> timezoneIds, String language) {
        if (timezoneIds == null) {
            return null;
        }
        Map<String, String> translations = null;
        if (language.equals("ru")) {
            translations = ruTimezoneTranslations;
        }
        if (translations == null) {
            // For a language with no table, the same list object is returned rather than a new
            // one. Changes made to it later are seen by the caller's original list.
            return timezoneIds;
        }
        // A new list is built in the input order with the same size, so each position still
        // matches the id at that position.
        List<String> timezones = new LinkedList<>();
        for (String timezoneId : timezoneIds) {
            // HashMap accepts a null key, so a null element finds no translation and is copied
            // through as null.
            String translation = translations.get(timezoneId);
            if (translation != null) {
                timezones.add(translation);
            } else {
                timezones.add(timezoneId);
            }
        }
        return timezones;
    }

    /**
     * The string must not be null. An empty string picks the default, and a non-numeric one throws
     * NumberFormatException from parseInt.
     */
    public static int parsePort(String portStr, int defaultPort) {
        int port = portStr.length() > 0 ? Integer.parseInt(portStr) : defaultPort;
        // The result is clamped to 0..65535, and the default is clamped as well. "70000" gives
        // 65535 and "-1" gives 0.
        port = Math.max(0, Math.min(port, 65535));
        return port;
    }

    /**
     * True only if at least one argument was passed and every argument has a non-whitespace
     * character.
     */
    public static boolean isNotBlank(String... args) {
        // A call with no arguments counts as blank, so isNotBlank() is false.
        if (args.length == 0) {
            return false;
        }
        for (String arg : args) {
            // trim removes characters up to and including the space, so "\t \n" counts as blank.
            if (arg == null || arg.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The natural order comparator class extended comparator class
     */
    public static class NaturalOrderComparator implements Comparator<Object> {
        /**
         * The natural order comparator class constructor
         */
        public NaturalOrderComparator() {
        }

        /**
         * Get the character
         */
        static char charAt(String s, int i) {
            // if incorrect index
            if (i >= s.length())
                return (char) 0;
            // return the character
            return s.charAt(i);
        }

        /**
         * Compare the same characters (in right direction)
         */
        int compareRight(String a, String b) {
            // compare the same characters on the both sides
            for (int bias = 0, ia = 0, ib = 0; ; ia++, ib++) {
                // get the chars
                char ca = charAt(a, ia);
                // Past the end, charAt yields char 0, which is neither a digit nor a space. A
                // string that has ended therefore ends its digit run just as a letter would.
                char cb = charAt(b, ib);
                // if both aren't digits
                if (!Character.isDigit(ca) && !Character.isDigit(cb))
                    return bias;
                    // if just the first isn't a digit
                else if (!Character.isDigit(ca))
                    return -1;
                    // if just the second isn't a digit
                else if (!Character.isDigit(cb))
                    return +1;
                    // if both strings ended
                else if (ca == 0 && cb == 0)
                    return bias;
                // if no bias yet
                else if (bias == 0) {
                    // bias keeps only the first differing digit and is returned only if both runs
                    // end together. For "12" against "13", bias becomes -1 at 2 against 3 and is
                    // returned at the end. For "123" against "99", bias becomes -1 at 1 against 9,
                    // but "99" ends first, so +1 is returned and the longer run wins.
                    if (ca < cb)
                        bias = -1;
                    else if (ca > cb)
                        bias = +1;
                }
            }
        }

        /**
         * Compare the (two) number(s)
         */
        public int compare(Object obj_a, Object obj_b) {
            // Get the objects strings
            String a = obj_a.toString();
            // toString is called on both arguments, so null objects are not accepted. Any object
            // sorts by its string form.
            String b = obj_b.toString();
            // compare the numbers
            for (int ia = 0, ib = 0; ; ia++, ib++) {
                // setup the variables
                char ca = charAt(a, ia);
                // At each step the loop skips spaces and zeros in each string. If both strings
                // then stand on a digit, their whole digit runs are compared by value. Otherwise
                // the two current characters are compared directly.
                char cb = charAt(b, ib);
                // count the leading zeros
                int nza = 0;
                // Spaces and '0' are skipped before each comparison, so whitespace only breaks
                // ties. nza counts the zeros in that skipped run, and a space resets it, so it
                // holds only the zeros directly before the next character.
                for (; Character.isSpaceChar(ca) || ca == '0'; ca = charAt(a, ++ia)) {
                    if (ca == '0')
                        nza++;
                    else
                        nza = 0;
                }
                // Same skip for b. ia and ib can drift apart here, which is why each string keeps
                // its own index. nza and nzb are recomputed on every pass, so the final nza - nzb
                // reflects only zeros skipped just before both strings end: "a0" against "a" gives
                // 1. Other ties ("01" and "1", "a b" and "ab") go by plain string order, so only
                // equal strings compare as 0.
                int nzb = 0;
                for (; Character.isSpaceChar(cb) || cb == '0'; cb = charAt(b, ++ib))
                    if (cb == '0')
                        nzb++;
                    else
                        nzb = 0;
                // if both are digits
                if (Character.isDigit(ca) && Character.isDigit(cb)) {
                    // Leading zeros were skipped above, so each substring starts at the first
                    // significant digit, and "007" against "7" compares as equal runs. "img12"
                    // against "img2" compares "12" with "2" and returns +1.
                    int bias = compareRight(a.substring(ia), b.substring(ib));
                    // When the runs are equal in value, the loop goes on and compares the same
                    // digits one pair at a time. They match until both runs end, so the order
                    // falls to the text that follows.
                    if (bias != 0)
                        return bias;
                }
                // if both strings ended
                if (ca == 0 && cb == 0)
                    return nza != nzb ? nza - nzb : a.compareTo(b);
                // compare by chars
                if (ca < cb)
                    return -1;
                else if (ca > cb)
                    return +1;
            }
        }
    }


}
