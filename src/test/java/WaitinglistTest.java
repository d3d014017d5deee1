/*
 * Checks only the order Waitinglist.sort leaves after a request is removed and the same person is
 * added again.
 */
import com.oocourse.elevator3.PersonRequest;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WaitinglistTest {
    @Test
    public void sortKeepsFirstArrivalRankForLaterLegs() {
        Waitinglist waitinglist = new Waitinglist();
        PersonRequest first = new PersonRequest(1, 5, 9);
        waitinglist.addpersonrequest(first);
        waitinglist.addpersonrequest(new PersonRequest(2, 6, 3));
        waitinglist.getRequests().remove(first);
        // Person 9's second leg, 5 to 10, is added after person 3 yet must sort ahead of 3, while
        // person 1, added last, stays last.
        waitinglist.addpersonrequest(new PersonRequest(5, 10, 9));
        waitinglist.addpersonrequest(new PersonRequest(3, 4, 1));
        waitinglist.sort();
        assertEquals(9, waitinglist.getRequests().get(0).getPersonId());
        assertEquals(3, waitinglist.getRequests().get(1).getPersonId());
        assertEquals(1, waitinglist.getRequests().get(2).getPersonId());
    }
}
