package brarinor.ticket;

/**
 * ticket 값을 다루기 위한 유틸리티 클래스
 */
public class TicketUtils
{
    /***************************************************************
     * Public 메소드 구역                                          *
     ***************************************************************/
    /**
     * null 문자열을 빈 문자열로 바꾼다.
     *
     * @param  value     검사할 문자열
     *
     * @return value가 null이면 "", 아니면 value 그대로
     */
    public static String checkNull(String value)
    {
        return (value == null) ? "" : value;
    }

    /**
     * 문자열을 long 값으로 바꾼다.
     *
     * @param  value         바꿀 문자열
     * @param  defaultValue  value가 null이거나 숫자가 아닐 때의 값
     *
     * @return value의 long 값, 바꿀 수 없으면 defaultValue
     */
    public static long checkLong(String value, long defaultValue)
    {
        try {
            // Long.parseLong throws NumberFormatException for null, non-digits and out-of-range
            // values, so all of these give defaultValue.
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
