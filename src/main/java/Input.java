/*
 * Reads requests from standard input on its own thread and dispatches them to the cars. Each
 * person request keeps its full trip and is turned into one leg at a time on the shared
 * Waitinglist by a route search over the floors the cars serve. New cars are started as threads,
 * and maintenance requests flag the matching car. After every request all waiting legs are planned
 * again; once input ends, the thread polls until no work is left and then stops every car. The
 * object also holds the door counters that Elevator.open and close guard with its lock.
 */
import com.oocourse.elevator3.ElevatorInput;
import com.oocourse.elevator3.ElevatorRequest;
import com.oocourse.elevator3.MaintainRequest;
import com.oocourse.elevator3.PersonRequest;
import com.oocourse.elevator3.Request;

import java.util.ArrayList;
import java.util.HashMap;

public class Input implements Runnable {
    private final Waitinglist waitinglist;
    private final ArrayList<Elevator> elevators;
    private final ElevatorInput elevatorInput;
    /**
     * Number of cars with doors open now, and how many of those opened with nobody leaving;
     * Elevator.open caps them at 4 and 2.
     */
    private int opens;
    private int openwithoutouts;
    /**
     * Each person's full trip; add reads the final floor from here to plan later legs.
     */
    private ArrayList<PersonRequest> personRequests;

    public Input(Waitinglist waitinglist) {
        this.waitinglist = waitinglist;
        elevators = new ArrayList<>();
        elevatorInput = new ElevatorInput(System.in);
        // Six default cars with ids 1 to 6 start running before any input is read.
        for (int i = 1; i <= 6; i++) {
            Elevator elevator = new Elevator(waitinglist, i, this);
            elevators.add(elevator);
            (new Thread(elevator)).start();
        }
        opens = 0;
        openwithoutouts = 0;
        personRequests = new ArrayList<>();
    }

    public void run() {
        while (true) {
            Request request = elevatorInput.nextRequest();

            if (request == null) {
                try {
                    elevatorInput.close();
                    Thread.sleep(233);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            } else if (request instanceof PersonRequest) {
                synchronized (waitinglist) {
                    PersonRequest personRequest = (PersonRequest) (request);
                    // A separate copy keeps the final destination, while the waiting list only
                    // ever holds the current leg.
                    personRequests.add(new PersonRequest(personRequest.getFromFloor(),personRequest.getToFloor(),
                            personRequest.getPersonId()));
                    add(personRequest.getPersonId(),personRequest.getFromFloor());
                }
            } else if (request instanceof ElevatorRequest) {
                ElevatorRequest elevatorRequest = (ElevatorRequest) (request);
                Elevator elevator = new Elevator(waitinglist, elevatorRequest.getElevatorId(),
                        elevatorRequest.getFloor(), elevatorRequest.getCapacity(),
                        elevatorRequest.getSpeed(),elevatorRequest.getAccess(),this);
                synchronized (waitinglist) {
                    elevators.add(elevator);
                }
                (new Thread(elevator)).start();
            } else if (request instanceof MaintainRequest) {
                MaintainRequest maintainRequest = (MaintainRequest) (request);
                // Every car with a matching id is flagged; the car finishes its current step,
                // empties and stops by itself.
                for (Elevator elevator : elevators) {
                    if (elevator.getElevatorId() == maintainRequest.getElevatorId()) {
                        elevator.setmaintain();
                    }
                }
            }

            // Plans every waiting leg again so it reflects any change to the cars made by this
            // request.
            reset();

        }

        endrun();

    }

    /**
     * Every 133 ms checks that no leg is waiting and that each car still running has neither a
     * main request nor riders; only then is every car told to end. Waiting legs are planned again
     * on each round.
     */
    public void endrun() {
        while (true) {
            synchronized (waitinglist) {
                if (waitinglist.getRequests().isEmpty()) {
                    boolean canstop = true;
                    for (Elevator elevator : elevators) {
                        if (!elevator.getend()) {
                            if (elevator.getMainrequest() != null || !elevator.getPersons().isEmpty()) {
                                canstop = false;
                            }
                        }
                    }
                    if (canstop) {
                        for (Elevator elevator : elevators) {
                            elevator.setend();
                        }
                        waitinglist.notifyAll();
                        return;
                    }
                }
                waitinglist.notifyAll();
            }

            try {
                reset();
                Thread.sleep(133);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getOpens() {
        return opens;
    }

    public void setOpens(int opens) {
        this.opens = opens;
    }

    public int getOpenwithoutouts() {
        return openwithoutouts;
    }

    public void setOpenwithoutouts(int openwithoutouts) {
        this.openwithoutouts = openwithoutouts;
    }

    /**
     * Plans the next leg for a person at curfloor unless that is the final floor. The search runs
     * breadth first in rounds i, where i counts rides: from each floor reached in i rides, any
     * floor k that a car not under maintenance serves together with j gets i + 1 rides. Ties in
     * rides go to fewer floors travelled, and last records the floor each one was reached from.
     */
    public void add(int personid,int curfloor) {
        //从当前楼层按乘梯次数bfs，换乘次数相同时取距离短者，求出下一段的目的楼层
        for (PersonRequest personRequest :personRequests) {
            if (personRequest.getPersonId() == personid && curfloor != personRequest.getToFloor()) {
                HashMap<Integer,Integer> mineles = new HashMap<>();
                HashMap<Integer,Integer> minflors = new HashMap<>();
                HashMap<Integer,Integer> last = new HashMap<>();

                for (int i = 1;i <= 11;i++) {
                    mineles.put(i,1000000);
                    minflors.put(i,1000000);
                }
                mineles.put(curfloor,0);
                minflors.put(curfloor,0);
                boolean find = false;

                int i = 0;
                while (true) {
                    for (int j = 1;j <= 11;j++) {
                        // Only floors first reached in exactly i rides expand in round i; reaching
                        // the destination stops the search.
                        if (mineles.get(j) == i) {
                            if (j == personRequest.getToFloor()) {
                                find = true;
                                break;
                            }
                            for (int k = 1;k <= 11;k++) {
                                if (mineles.get(k) > i) {
                                    for (Elevator elevator : elevators) {
                                        if (!elevator.getismaintain() && elevator.canget(j) && elevator.canget(k)
                                                && (mineles.get(k) > i + 1 || minflors.get(k) > minflors.get(j) + Math.abs(j - k))) {
                                            mineles.put(k,i + 1);
                                            minflors.put(k,minflors.get(j) + Math.abs(j - k));
                                            last.put(k,j);
                                        }
                                    }
                                }

                            }
                        }
                    }
                    // Walks the chain of predecessors back to the floor one ride from curfloor.
                    // Example: from 1 to 9, with one car serving 1 to 5 and another 5 to 11, floor
                    // 5 is reached in round 0 and 9 from 5 in round 1, so last(9)=5, last(5)=1,
                    // and the leg is 1 to 5.
                    if (find) {
                        int to = personRequest.getToFloor();
                        while (last.get(to) != curfloor) {
                            to = last.get(to);
                        }

                        synchronized (waitinglist) {
                            // Drops the person's earlier waiting leg, if any, so the new leg
                            // replaces it.
                            for (PersonRequest personRequest1 : waitinglist.getRequests()) {
                                if (personRequest1.getPersonId() == personid) {
                                    waitinglist.getRequests().remove(personRequest1);
                                    break;
                                }
                            }
                            waitinglist.addpersonrequest(new PersonRequest(curfloor,to,personid));
                            waitinglist.notifyAll();
                            break;
                        }
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Plans every waiting leg once: each add removes the person's entry at the head and appends a
     * fresh leg at the tail, so the loop ends when the first person's id is back at the head.
     * Sorting afterwards restores the order in which people first arrived.
     */
    public void reset() {
        synchronized (waitinglist) {
            if (!waitinglist.getRequests().isEmpty()) {
                int firstid = waitinglist.getRequests().get(0).getPersonId();
                while (true) {
                    add(waitinglist.getRequests().get(0).getPersonId(),
                            waitinglist.getRequests().get(0).getFromFloor());
                    if (waitinglist.getRequests().get(0).getPersonId() == firstid) {
                        break;
                    }
                }
            }
            waitinglist.sort();
        }
    }

    /**
     * True when some car not under maintenance steers by this exact request object.
     */
    public boolean ismainreq(PersonRequest personRequest) {
        for (Elevator elevator : elevators) {
            if (!elevator.getismaintain() && elevator.getMainrequest() == personRequest) {
                return true;
            }
        }
        return false;
    }
}
