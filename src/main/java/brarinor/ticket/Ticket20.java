package brarinor.ticket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * 로그인 ticket을 발급하고, ticket 문자열을 읽어 그 값을 꺼내기 위한 클래스
 *
 * ticket 문자열은 다음 바이트를 Base64로 바꾼 것이다.
 * 만기시각(long, ms) | (이름 길이(int) | 이름 | 값 길이(int) | 값) 반복 | CRC32(int)
 * 숫자는 big-endian, 문자열은 UTF-8 이며, CRC32는 그 앞의 모든 바이트로 계산한다.
 */
public class Ticket20
{
    /***************************************************************
     * Member 변수구역                                             *
     ***************************************************************/
    /** ticket에 담긴 값 (이름 ==> 값) */
    private Map<String, String> data = new LinkedHashMap<String, String>();

    /** 만기시각 (1970년 1월 1일부터의 ms) */
    private long expiry = 0;

    /***************************************************************
     * Constructor 구역                                            *
     ***************************************************************/
    /**
     * 값을 채워서 발급할 빈 ticket을 만든다.
     */
    public Ticket20()
    {
    }

    /**
     * ticket 문자열을 읽는다.
     *
     * @param  ticket    ticket 문자열
     * @param  useNative ByteOrder를 OS별 Native 순서를 사용할지여부 설정
     *
     * @throws RuntimeException ticket이 null, Base64가 아님, 잘림, 무결성 파괴일 때
     */
    public Ticket20(String ticket, boolean useNative)
    {
        // A null ticket throws NullPointerException and a non-Base64 one IllegalArgumentException,
        // both RuntimeExceptions as documented.
        byte[] bytes = Base64.getDecoder().decode(ticket);
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // getNewTicket always writes big-endian, so with useNative on a little-endian host the CRC
        // and lengths are read differently and the ticket is refused.
        buffer.order(useNative ? ByteOrder.nativeOrder() : ByteOrder.BIG_ENDIAN);

        // 무결성 조사: 마지막 4바이트가 그 앞 바이트의 CRC32 이어야 한다.
        int end = bytes.length - 4;
        // With fewer than 4 bytes, end is negative and update throws, which is how a too-short
        // ticket is refused.
        CRC32 crc = new CRC32();
        crc.update(bytes, 0, end);
        // The int cast keeps the low 32 bits of the CRC, the same bits getNewTicket stored. The
        // absolute getInt leaves the position at 0.
        if (buffer.getInt(end) != (int)crc.getValue()) {
            throw new IllegalArgumentException("ticket 무결성 파괴");
        }

        this.expiry = buffer.getLong();
        // Entries are read as name then value until the CRC. A repeated name keeps its later
        // value.
        while (buffer.position() < end) {
            String name = readString(buffer);
            this.data.put(name, readString(buffer));
        }
    }

    /***************************************************************
     * Public 메소드 구역                                          *
     ***************************************************************/
    /**
     * ticket에 값을 하나 넣는다.
     *
     * @param  name      값의 이름
     * @param  value     값
     */
    public void addData(String name, String value)
    {
        // An existing name is overwritten in place, so the entry keeps its first position in the
        // ticket bytes.
        this.data.put(name, value);
    }

    /**
     * ticket의 값을 얻어 온다.
     *
     * @param  name      값의 이름
     *
     * @return 값, 없으면 null
     */
    public String getData(String name)
    {
        return this.data.get(name);
    }

    /**
     * ticket의 만기시각이 지났는지 조사한다.
     *
     * @return 만기시각이 지났으면 true
     */
    public boolean isExpired()
    {
        // Strictly later, so a ticket is still valid at its exact expiry ms. An empty ticket has
        // expiry 0 and counts as expired.
        return System.currentTimeMillis() > this.expiry;
    }

    /**
     * 넣은 값으로 새 ticket 문자열을 만든다.
     *
     * @param  minutes   지금부터 만기까지의 분
     *
     * @return ticket 문자열
     */
    public String getNewTicket(int minutes)
    {
        // 이름과 값을 UTF-8 바이트로 바꾸고 전체 길이를 구한다.
        List<byte[]> strings = new ArrayList<byte[]>();
        // 8 bytes for the expiry and 4 for the CRC. For example, one entry "id"="ab" gives 12 +
        // (4+2) + (4+2) = 24 bytes.
        int size = 8 + 4;
        for (Map.Entry<String, String> entry : this.data.entrySet()) {
            // The key is added before the value, so the bytes alternate name and value as the
            // constructor reads them.
            for (String string : new String[] { entry.getKey(), entry.getValue() }) {
                byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
                strings.add(bytes);
                size += 4 + bytes.length;
            }
        }

        ByteBuffer buffer = ByteBuffer.allocate(size);
        // The long literal keeps the product from overflowing int. Negative minutes give an
        // already expired ticket.
        buffer.putLong(System.currentTimeMillis() + minutes * 60000L);
        for (byte[] bytes : strings) {
            buffer.putInt(bytes.length).put(bytes);
        }

        CRC32 crc = new CRC32();
        // The position is size-4 here, so the CRC covers every byte before it.
        crc.update(buffer.array(), 0, size - 4);
        buffer.putInt((int)crc.getValue());

        return Base64.getEncoder().encodeToString(buffer.array());
    }

    /***************************************************************
     * Private 메소드 구역                                         *
     ***************************************************************/
    /**
     * buffer의 현재 위치에서 길이와 UTF-8 문자열을 읽는다.
     *
     * @param  buffer    ticket 바이트
     *
     * @return 읽은 문자열
     */
    private static String readString(ByteBuffer buffer)
    {
        int length = buffer.getInt();
        // The String constructor does not move the buffer, so the position is advanced by hand.
        // This relies on the array starting at offset 0, as wrap gives.
        String value = new String(buffer.array(), buffer.position(), length, StandardCharsets.UTF_8);
        buffer.position(buffer.position() + length);
        return value;
    }
}
