/*
 * Holds the queue of waiting trip legs shared by the dispatcher and the cars, which lock on this
 * object around their access. Each person id gets a number the first time it is queued, and sort
 * orders the queue by that number, so a person queued again for a later leg keeps their first
 * place.
 */
import com.oocourse.elevator3.PersonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Waitinglist {
    private ArrayList<PersonRequest> requests;
    private Integer cnt;
    private final Map<Integer, Integer> map;

    public Waitinglist() {
        this.requests = new ArrayList<>();
        this.cnt = 0;
        this.map = new HashMap<>();
    }

    public ArrayList<PersonRequest> getRequests() {
        return requests;
    }

    public void sort() {
        ArrayList<PersonRequest> temp = new ArrayList<>();
        while (!requests.isEmpty()) {
            int p = 0;
            for (int i = 1; i < requests.size(); i++) {
                // Strict less-than keeps the earliest entry when numbers are equal.
                if (map.get(requests.get(i).getPersonId()) < map.get(requests.get(p).getPersonId())) {
                    p = i;
                }
            }
            temp.add(requests.get(p));
            requests.remove(p);
        }
        requests = temp;
    }

    public void addpersonrequest(PersonRequest personRequest) {
        requests.add(personRequest);
        if (map.get(personRequest.getPersonId()) == null) {
            cnt++;
            map.put(personRequest.getPersonId(),cnt);
        }
    }
}
