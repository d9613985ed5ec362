/*
 * Tests for TicketValidator that issue real tickets through Ticket20 and then check the
 * validator's result codes, its stored profile and its main output. The helper issue builds each
 * ticket, so the tests run against the actual byte layout, CRC32 and expiry rather than
 * hand-written strings.
 */
package brarinor.ticket;

import static brarinor.ticket.TicketValidator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteOrder;

import org.junit.Test;

/**
 * TicketValidator가 Ticket20으로 발급한 ticket을 검사하는지 확인한다.
 */
public class TicketValidatorTest
{
    /**
     * JUnit 4 makes a new test-class instance for each test method, so every test starts with a
     * fresh validator and no stored profile.
     */
    private final TicketValidator validator = new TicketValidator();

    /** id, cmn 을 가진 ticket을 minutes 분 기한으로 만든다. (null인 값은 넣지 않는다.) */
    private static String issue(String id, String cmn, int minutes)
    {
        Ticket20 ticket = new Ticket20();
        if (id != null) {
            ticket.addData("id", id);
        }
        if (cmn != null) {
            ticket.addData("cmn", cmn);
        }
        // gender is always added, so even a ticket issued without id or cmn still has one entry,
        // and getProfileKeepsTheLastValidTicket can read it back.
        ticket.addData("gender", "M");
        return ticket.getNewTicket(minutes);
    }

    @Test
    public void mainPrintsTheSampleProfile() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        // Output is captured as UTF-8 so the Korean address line can be matched; the finally block
        // puts System.out back even if main throws.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            TicketValidator.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        String printed = out.toString("UTF-8");
        for (String line : new String[] { "id : sampleuser@nate.com", "cmn : 10001", "gender : M",
                "dob : 19800101", "phone : 0100000000", "addr : \uc608\uc2dc\ub3c4 \uc0d8\ud50c\uad6c \ud14c\uc2a4\ud2b8\ub85c 1",
                "jumin : 8001011000000" }) {
            assertTrue(printed, printed.contains(line));
        }
    }

    @Test
    public void checkUsingIDComparesAccountsUpToTheProvider()
    {
        String ticket = issue("sampleuser@nate.com", "10001", 1440);
        assertEquals(VALID_TICKET, validator.checkUsingID(ticket, "sampleuser"));
        assertEquals(VALID_TICKET, validator.checkUsingID(ticket, "SAMPLEUSER"));
        assertEquals(VALID_TICKET, validator.checkUsingID(ticket, "sampleuser@NATE.COM"));
        // A ticket id without a provider part is still expected to match an expected id that has
        // the provider.
        assertEquals(VALID_TICKET, validator.checkUsingID(issue("exmpl", null, 1440), "exmpl@nate.com"));
        assertEquals(NOT_OWNER, validator.checkUsingID(ticket, "other"));
        assertEquals(NOT_OWNER, validator.checkUsingID(ticket, "sampleuser@other.com"));
    }

    @Test
    public void checkUsingCMNComparesTheNumber()
    {
        String ticket = issue("sampleuser", "10001", 1440);
        assertEquals(VALID_TICKET, validator.checkUsingCMN(ticket, 10001));
        assertEquals(VALID_TICKET, validator.checkUsingCMN(ticket, 10001L));
        assertEquals(VALID_TICKET, validator.checkUsingCMN(ticket, "10001"));
        assertEquals(NOT_OWNER, validator.checkUsingCMN(ticket, 10002));
        // A ticket with no cmn value must not match -2.
        assertEquals(NOT_OWNER, validator.checkUsingCMN(issue("sampleuser", null, 1440), -2L));
        assertEquals(INVALID_TICKET, validator.checkUsingCMN(ticket, "12a"));
    }

    @Test
    public void brokenOrExpiredTicketsAreRefused()
    {
        String ticket = issue("sampleuser", "10001", 1440);
        // 24번째 문자는 id 값의 첫 바이트(18번째 바이트)를 담는다.
        String changed = ticket.substring(0, 24) + (ticket.charAt(24) == 'A' ? 'B' : 'A') + ticket.substring(25);
        // The id value starts at byte 8+4+2+4 = 18, and Base64 turns each 3 bytes into 4
        // characters, so it starts at character 18/3*4 = 24; swapping that character changes the
        // id byte and the stored CRC32 no longer matches.
        assertEquals(INVALID_TICKET, validator.checkUsingID(changed, "sampleuser"));
        assertEquals(INVALID_TICKET, validator.checkUsingID(null, "sampleuser"));
        assertEquals(INVALID_TICKET, validator.checkUsingID("no ticket", "sampleuser"));
        assertEquals(INVALID_TICKET, validator.checkUsingID(issue(null, "10001", 1440), ""));
        // Minutes of -1 puts the expiry one minute in the past, and EXPIRED_TICKET is expected
        // even though the owner does not match.
        assertEquals(EXPIRED_TICKET, validator.checkUsingID(issue("sampleuser", "10001", -1), "other"));
    }

    @Test
    public void useNativeReadsNumbersInTheNativeOrder()
    {
        String ticket = issue("sampleuser", "10001", 1440);
        // getNewTicket writes big-endian, so reading in native order only finds the right CRC32
        // and lengths on a big-endian machine; elsewhere the integrity check fails.
        int expected = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN ? VALID_TICKET : INVALID_TICKET;
        assertEquals(expected, validator.checkUsingID(ticket, "sampleuser", true));
        assertEquals(expected, validator.checkUsingCMN(ticket, 10001, true));
    }

    @Test
    public void getProfileKeepsTheLastValidTicket()
    {
        assertNull(validator.getProfile("id"));
        assertEquals(VALID_TICKET, validator.checkUsingID(issue("sampleuser", "10001", 1440), "sampleuser"));
        assertEquals("10001", validator.getProfile("cmn"));
        // A NOT_OWNER result must leave the profile from the earlier valid ticket unchanged.
        assertEquals(NOT_OWNER, validator.checkUsingID(issue("other", "20002", 1440), "sampleuser"));
        assertEquals("sampleuser", validator.getProfile("id"));
        assertEquals("M", validator.getProfile("gender"));
    }
}
