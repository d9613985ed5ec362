package brarinor.ticket;

/**
 * ticket에 담긴 id와 cmn (입력값)의 유효성을 검사하기 위한 클래스
 */
public class TicketValidator
{
    /***************************************************************
     * Member 변수구역                                             *
     ***************************************************************/
    /** Ticket Valid 리턴값 */
    public  static final int VALID_TICKET = 0;
    public  static final int INVALID_TICKET = 1;
    public  static final int NOT_OWNER = 2;
    public  static final int EXPIRED_TICKET = 3;

    /** 마지막으로 검증에 성공한 ticket */
    private Ticket20 validTicket = null;

    /***************************************************************
     * Constructor 구역                                            *
     ***************************************************************/
    public TicketValidator()
    {
    }


    /***************************************************************
     * Public 메소드 구역                                          *
     ***************************************************************/
    /**
     * ticket의 id와 주어진 id가 provider 단위 까지 일치하는지 검사한다.
     *
     * 두 id는 모두 소문자로 바꾸어 비교하며, provider가 없는 id에는
     * @nate.com 을 붙여서 비교한다.
     *
     * 예를 들면, 다음과 같은 결과가 나타난다.
     * exmpl ==> exmpl@nate.com
     * EXMPL ==> exmpl@nate.com
     * exmpl@nate.com ==> exmpl@nate.com
     * EXMPL@nate.com ==> exmpl@nate.com
     * EXMPL@NATE.COM ==> exmpl@nate.com
     *
     * @param  ticket    ticket 문자열
     * @param  id        사용자 입력 계정
     *
     * @return VALID_TICKET     유효한 ticket임
     *         INVALID_TICKET   tikcet 무결성 파괴
     *         NOT_OWNER        id 불일치
     *         EXPIRED_TICKET   만기된 ticket 임
     */
    public int checkUsingID(String ticket, String id)
    {
        return checkUsingID(ticket, id, false);
    }

    /**
     * ticket의 id와 주어진 id가 일치하는지 조사한다.
     *
     * 두 id는 모두 소문자로 바꾸어 비교하며, provider가 없는 id에는
     * @nate.com 을 붙여서 비교한다.
     *
     * 예를 들면, 다음과 같은 결과가 나타난다.
     * exmpl ==> exmpl@nate.com
     * EXMPL ==> exmpl@nate.com
     * exmpl@nate.com ==> exmpl@nate.com
     * EXMPL@nate.com ==> exmpl@nate.com
     * EXMPL@NATE.COM ==> exmpl@nate.com
     *
     * @param  ticket    ticket 문자열
     * @param  id        사용자 입력 계정
     * @param  useNative ByteOrder를 OS별 Native 순서를 사용할지여부 설정
     *
     * @return VALID_TICKET     유효한 ticket임
     *         INVALID_TICKET   tikcet 무결성 파괴
     *         NOT_OWNER        id 불일치
     *         EXPIRED_TICKET   만기된 ticket 임
     */
    public int checkUsingID(String ticket, String id, boolean useNative)
    {
        Ticket20  tmpTicket = null;

        try {
            // Ticket 생성
            tmpTicket = new Ticket20(ticket, useNative);

            // 만기일 조사
            if (tmpTicket.isExpired()) {
                // Expiry is checked before the owner, so an expired ticket reports EXPIRED_TICKET
                // even when the id would not match.
                return EXPIRED_TICKET;
            }

            // ticket의 id값을 얻어낸다.
            String ticket_id = TicketUtils.checkNull(tmpTicket.getData("id")).toLowerCase();
            // A null input id becomes an empty string here, so it later compares as "@nate.com"
            // instead of throwing.
            id = TicketUtils.checkNull(id).toLowerCase();

            // id값이 없을 경우
            if (ticket_id.equals("")) {
                // A ticket without an id value cannot name an owner, so it is reported as broken
                // rather than as belonging to someone else.
                return INVALID_TICKET;
            }

            // ticket의 id에 provider가 없는 경우
            if (ticket_id.indexOf("@") == -1) {
                ticket_id = ticket_id +"@nate.com";
            }

            // 입력 id에 provider가 없는 경우
            if (id.indexOf("@") == -1) {
                id = id +"@nate.com";
            }

            // 같은 계정인지 조사한다.
            if (!id.equals(ticket_id)) {
                return NOT_OWNER;
            }

            // The ticket is kept only after expiry, id presence and owner checks all pass, so
            // getProfile reads data from a ticket that matched; an earlier failing call returns
            // before this line and leaves any previously kept ticket in place.
            this.validTicket = tmpTicket;

        } catch (Exception ex) {
            // Any failure while parsing or reading the ticket, including a null ticket string, is
            // reported as INVALID_TICKET rather than thrown to the caller.
            return INVALID_TICKET;
        }

        return VALID_TICKET;
    }

    /**
     * ticket의 cmn과 주어진 cmn 값이 일치하는지 조사한다.
     *
     * @param  ticket    ticket 문자열
     * @param  cmn       사용자 입력 cmn
     *
     * @return VALID_TICKET     유효한 ticket임
     *         INVALID_TICKET   tikcet 무결성 파괴
     *         NOT_OWNER        cmn 불일치
     *         EXPIRED_TICKET   만기된 ticket 임
     */
    public int checkUsingCMN(String ticket, int cmn)
    {
        // The int is widened to long, so 10001 and 10001L take the same check.
        return checkUsingCMN(ticket, (long)cmn, false);
    }

    /**
     * ticket의 cmn과 주어진 cmn 값이 일치하는지 조사한다.
     *
     * @param  ticket    ticket 문자열
     * @param  cmn       사용자 입력 cmn
     *
     * @return VALID_TICKET     유효한 ticket임
     *         INVALID_TICKET   tikcet 무결성 파괴
     *         NOT_OWNER        cmn 불일치
     *         EXPIRED_TICKET   만기된 ticket 임
     */
    public int checkUsingCMN(String ticket, long cmn)
    {
        return checkUsingCMN(ticket, cmn, false);
    }

    /**
     * ticket의 cmn과 주어진 cmn 값이 일치하는지 조사한다.
     *
     * @param  ticket    ticket 문자열
     * @param  cmn       사용자 입력 cmn
     * @param  useNative ByteOrder를 OS별 Native 순서를 사용할지여부 설정
     *
     * @return VALID_TICKET     유효한 ticket임
     *         INVALID_TICKET   tikcet 무결성 파괴
     *         NOT_OWNER        cmn 불일치
     *         EXPIRED_TICKET   만기된 ticket 임
     */
    public int checkUsingCMN(String ticket, int cmn, boolean useNative)
    {
        // Same widening as the two-argument int form, keeping the caller's byte order choice.
        return checkUsingCMN(ticket, (long)cmn, useNative);
    }
	
    /**
     * ticket의 cmn과 주어진 cmn 값이 일치하는지 조사한다.
     *
     * @param  ticket    ticket 문자열
     * @param  cmn       사용자 입력 cmn
     * @param  useNative ByteOrder를 OS별 Native 순서를 사용할지여부 설정
     *
     * @return VALID_TICKET     유효한 ticket임
     *         INVALID_TICKET   tikcet 무결성 파괴
     *         NOT_OWNER        cmn 불일치
     *         EXPIRED_TICKET   만기된 ticket 임
     */
    public int checkUsingCMN(String ticket, long cmn, boolean useNative)
    {
        Ticket20  tmpTicket = null;

        try {
            // Ticket 생성
            tmpTicket = new Ticket20(ticket, useNative);

            // 만기일 조사
            if (tmpTicket.isExpired()) {
                return EXPIRED_TICKET;
            }

            // ticket의 cmn 및 input cmn을 조사한다.
            long ticket_cmn = TicketUtils.checkLong(tmpTicket.getData("cmn"), -1);
            // A missing or non-numeric cmn in the ticket reads as -1, so it fails against any
            // other input cmn.
            if (cmn != ticket_cmn) {
                return NOT_OWNER;
            }

            // As in the id check, the ticket is stored only after the expiry and cmn checks pass.
            this.validTicket = tmpTicket;

        } catch (Exception ex) {
            return INVALID_TICKET;
        }

        return VALID_TICKET;
    }

    /**
     * ticket의 cmn과 주어진 cmn 값이 일치하는지 조사한다.
     *
     * @param  ticket    ticket 문자열
     * @param  cmn       사용자 입력 cmn
     *
     * @return VALID_TICKET     유효한 ticket임
     *         INVALID_TICKET   tikcet 무결성 파괴
     *         NOT_OWNER        cmn 불일치
     */
    public int checkUsingCMN(String ticket, String cmn)
    {
        try {
            // A null, empty or non-numeric cmn, e.g. "12a", throws here and ends as INVALID_TICKET
            // rather than NOT_OWNER.
            long tmpCMN = Long.parseLong(cmn);
            return checkUsingCMN(ticket, tmpCMN);
        } catch (Exception ex) {}

        // Reached only when parsing the input cmn fails; a parsed cmn returns the result of the
        // long check.
        return INVALID_TICKET;
    }

    /**
     * ticket의 cmn과 주어진 cmn 값이 일치하는지 조사한다.
     *
     * @param  ticket    ticket 문자열
     * @param  cmn       사용자 입력 cmn
     * @param  useNative ByteOrder를 OS별 Native 순서를 사용할지여부 설정
     *
     * @return VALID_TICKET     유효한 ticket임
     *         INVALID_TICKET   tikcet 무결성 파괴
     *         NOT_OWNER        cmn 불일치
     */
    public int checkUsingCMN(String ticket, String cmn, boolean useNative)
    {
        try {
            long tmpCMN = Long.parseLong(cmn);
            return checkUsingCMN(ticket, tmpCMN, useNative);
        } catch (Exception ex) {}

        return INVALID_TICKET;
    }

    /***************************************************************
     *      ticket profile 값을 얻어 오는 메소드                   *
     ***************************************************************/
    public String getProfile(String name)
    {
        // validTicket을 얻어 오지 못했다면 null을 리턴한다.
        if (this.validTicket == null) {
            // Returns null until a check has succeeded on this instance.
            return null;
        }

        // The validator keeps state, so one instance serves one caller's checks at a time.
        return this.validTicket.getData(name);
    }

    public static void main(String[] args) throws Exception
	{
    	Ticket20 ticket = new Ticket20();
    	
    	ticket.addData("id", "sampleuser@nate.com");
    	ticket.addData("cmn", "10001");
    	ticket.addData("gender", "M");
    	ticket.addData("dob", "19800101");
    	ticket.addData("phone", "0100000000");
    	ticket.addData("addr", "\uc608\uc2dc\ub3c4 \uc0d8\ud50c\uad6c \ud14c\uc2a4\ud2b8\ub85c 1");
    	ticket.addData("jumin", "8001011000000");
    	
    	// The ticket string is built from the data added above and is then passed straight to the
    	// validator.
    	String strTicket = ticket.getNewTicket(1440);

    	TicketValidator validator = new TicketValidator();
    	
    	validator.checkUsingID(strTicket, "sampleuser");
    	
    	// These lines print values only because the check above succeeded; otherwise each would
    	// print null.
    	System.out.println("id : " + validator.getProfile("id"));
    	System.out.println("cmn : " + validator.getProfile("cmn"));
    	System.out.println("gender : " + validator.getProfile("gender"));
    	System.out.println("dob : " + validator.getProfile("dob"));
    	System.out.println("phone : " + validator.getProfile("phone"));
    	System.out.println("addr : " + validator.getProfile("addr"));
    	System.out.println("jumin : " + validator.getProfile("jumin"));
    	
    }


}
