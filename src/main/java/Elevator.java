/*
 * Runs one car as a thread that repeatedly unloads, loads and moves one floor at a time toward a
 * single main request, drawing riders from the shared Waitinglist. At each floor the car may stop
 * at, the loop finds who leaves, refreshes the main request and picks who boards, with the door
 * opening and closing wrapped around those moves. Door openings are rationed across all cars by
 * counters kept on the shared Input object. Each rider who leaves is handed back to Input so the
 * next leg of the trip can be planned. A maintenance flag set from outside makes the loop empty
 * the car and end the thread.
 */
import com.oocourse.elevator3.PersonRequest;
import com.oocourse.elevator3.TimableOutput;

import java.util.ArrayList;

public class Elevator implements Runnable {
    private final Waitinglist waitinglist;
    private final ArrayList<PersonRequest> persons;
    /**
     * The request the car steers by, or null when idle; mainison tells whether that rider is
     * aboard (steer along the trip) or still waiting (steer to the pickup floor).
     */
    private PersonRequest mainrequest;
    private boolean mainison;

    private final int elevatorId;
    private int curFloor;
    private final int capacity;
    private final double speed;
    private boolean ismaintain;
    private boolean end;
    /**
     * Bit floor-1 set means the car may stop at that floor; see canget.
     */
    private final int mask;

    private final Input input;

    public Elevator(Waitinglist waitinglist, int elevatorId, Input input) {
        this.waitinglist = waitinglist;
        this.persons = new ArrayList<>();
        this.mainrequest = null;
        this.mainison = false;
        this.elevatorId = elevatorId;
        this.curFloor = 1;
        this.capacity = 6;
        this.speed = 0.4;
        this.ismaintain = false;
        this.end = false;
        // Eleven low bits set (2047), so a default car may stop at every floor from 1 to 11.
        this.mask = (1 << 11) - 1;
        this.input = input;
    }

    public Elevator(Waitinglist waitinglist, int elevatorId, int curFloor, int capacity, double speed,int mask,Input input) {
        this.waitinglist = waitinglist;
        this.persons = new ArrayList<>();
        this.mainrequest = null;
        this.mainison = false;
        this.elevatorId = elevatorId;
        this.curFloor = curFloor;
        this.capacity = capacity;
        this.speed = speed;
        this.ismaintain = false;
        this.end = false;
        this.mask = mask;
        this.input = input;
    }

    public void run() {
        while (!end) {

            if (canget(curFloor)) {
                // Leaving riders are found before the main request is refreshed, because
                // getoutlist clears mainrequest when its rider arrives, which lets
                // updatemainrequest choose a new one before boarding is checked.
                ArrayList<PersonRequest> outlist = getoutlist();
                updatemainrequest();
                ArrayList<PersonRequest> inlist = getinlist();
                if (!outlist.isEmpty() || !inlist.isEmpty()) {
                    // Doors open only when someone moves; the flag marks an opening with pick-ups
                    // only, which open rations separately.
                    open(outlist.isEmpty());
                }
                for (PersonRequest personRequest : outlist) {
                    outperson(personRequest);
                }
                for (PersonRequest personRequest : inlist) {
                    inperson(personRequest);
                }
                if (!outlist.isEmpty() || !inlist.isEmpty()) {
                    close(outlist.isEmpty());
                }
            }

            // With no main request the car stays on its floor and tries again after a short wait.
            if (mainrequest != null) {
                move();
            } else {
                updatemainrequest();
                mysleep();
            }
            // Checked only after a step or a wait finishes, so the car is at a floor it may stop at
            // before it is emptied.
            if (ismaintain && canget(curFloor)) {
                maintain();
                return;
            }
        }

    }

    /**
     * Blocks until the shared counters allow another open door: fewer than 4 cars open at once,
     * and fewer than 2 of those opened with nobody leaving. The slot is claimed under the Input
     * lock before OPEN is printed, and close gives it back, so each open must be paired with a
     * close that uses the same flag.
     */
    public void open(boolean withoutout) {
        while (true) {
            synchronized (input) {
                if (input.getOpens() < 4 && !(withoutout && input.getOpenwithoutouts() >= 2)) {
                    input.setOpens(input.getOpens() + 1);
                    input.setOpenwithoutouts(input.getOpenwithoutouts() + (withoutout ? 1 : 0));
                    input.notifyAll();
                    break;
                }else {
                    mysleep();
                }
            }
        }

        TimableOutput.println("OPEN-" + curFloor + "-" + elevatorId);

        try {
            // Doors stay open 200 ms before anyone passes through.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void mysleep() {
        try {
            // Short poll interval scaled by speed, for example 45 ms at the default speed of 0.4.
            Thread.sleep((long) (speed * 113));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits another 200 ms, prints CLOSE, then returns the slot that open took, lowering the
     * pick-up-only count only when the flag is set.
     */
    public void close(boolean withoutout) {

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        TimableOutput.println("CLOSE-" + curFloor + "-" + elevatorId);

        synchronized (input) {
            input.setOpens(input.getOpens() - 1);
            input.setOpenwithoutouts(input.getOpenwithoutouts() - (withoutout ? 1 : 0));
            input.notifyAll();
        }
    }

    /**
     * Only collects riders whose destination is this floor; outperson removes them later, so
     * persons is not changed while it is being iterated.
     */
    public ArrayList<PersonRequest> getoutlist() {
        ArrayList<PersonRequest> outlist = new ArrayList<>();

        for (PersonRequest personRequest : persons) {
            if (personRequest.getToFloor() == curFloor) {
                outlist.add(personRequest);
                if (personRequest == mainrequest) {
                    mainrequest = null;
                }
            }
        }

        return outlist;

    }

    /**
     * Passing the id and current floor to Input.add plans the rest of the trip, and nothing is
     * queued when this is the final floor. If the main rider leaves, the first rider still aboard
     * becomes main, or the car goes idle.
     */
    public void outperson(PersonRequest personRequest) {
        TimableOutput.println("OUT-" + personRequest.getPersonId() + "-" + curFloor + "-" + elevatorId);

        synchronized (waitinglist) {
            input.add(personRequest.getPersonId(),curFloor);
            waitinglist.notifyAll();
        }

        persons.remove(personRequest);
        if (personRequest.equals(mainrequest)) {
            if (persons.isEmpty()) {
                mainrequest = null;
                mainison = false;
            } else {
                mainrequest = persons.get(0);
            }
        }
    }

    /**
     * Keeps any existing main request. Otherwise it takes the first rider aboard, and only when
     * the car is empty does it claim the first waiting request whose two floors this car can
     * reach, removing that request from the shared list so no other car takes it.
     */
    public void updatemainrequest() {
        if (mainrequest != null) {
            return;
        }
        if (!persons.isEmpty()) {
            mainrequest = persons.get(0);
            mainison = true;
            return ;
        }
        synchronized (waitinglist) {
            if (!waitinglist.getRequests().isEmpty()) {
                for (PersonRequest personRequest : waitinglist.getRequests()){
                    if (canget(personRequest.getFromFloor()) && canget(personRequest.getToFloor())) {
                        mainrequest = personRequest;
                        mainison = false;
                        waitinglist.getRequests().remove(personRequest);
                        break;
                    }
                }
            }
            waitinglist.notifyAll();
        }
    }

    //mask的第floor-1位表示能否停靠该层
    public boolean canget(int floor) {
        // Example: floor 3 tests bit 2, which has the value 4.
        return ((1 << (floor - 1)) & mask) != 0;
    }

    /**
     * Chooses who boards here. The main rider boards first if waiting on this floor; anyone else
     * must start here, travel in the same direction as the main trip (dir1 * dir2 > 0) and end at
     * a floor this car serves.
     */
    public ArrayList<PersonRequest> getinlist() {
        ArrayList<PersonRequest> inlist = new ArrayList<>();
        if (mainrequest == null) {
            return inlist;
        }
        synchronized (waitinglist) {
            if (!mainison && mainrequest.getFromFloor() == curFloor) {
                inlist.add(mainrequest);
                mainison = true;
            }
            for (int i = 0; i < waitinglist.getRequests().size(); i++) {
                int now = persons.size() + inlist.size();
                // Stops at capacity and keeps one seat free while the main rider has not boarded;
                // with capacity 6 and the main rider waiting, at most 5 others board.
                if (now == capacity || (now == capacity - 1 && !mainison)) {
                    break;
                }
                PersonRequest personRequest = waitinglist.getRequests().get(i);
                int dir1 = personRequest.getToFloor() - personRequest.getFromFloor();
                int dir2 = mainrequest.getToFloor() - mainrequest.getFromFloor();
                if (personRequest.getFromFloor() == curFloor && dir1 * dir2 > 0 && canget(personRequest.getToFloor())) {
                    inlist.add(personRequest);
                    waitinglist.getRequests().remove(personRequest);
                    // Steps back after a removal so the element that shifted into index i is not
                    // skipped.
                    i--;
                }
            }
            waitinglist.notifyAll();
            return inlist;
        }
    }

    public void inperson(PersonRequest personRequest) {
        TimableOutput.println("IN-" + personRequest.getPersonId() + "-" + curFloor + "-" + elevatorId);
        persons.add(personRequest);
        if (personRequest.equals(mainrequest)) {
            mainison = true;
        }
    }

    /**
     * Moves exactly one floor: along the main trip when its rider is aboard, otherwise toward the
     * pickup floor. Any difference that is not positive moves the car down.
     */
    public void move() {

        int dir = 0;
        if (mainison) {
            dir = mainrequest.getToFloor() - mainrequest.getFromFloor();
        } else {
            dir = mainrequest.getFromFloor() - curFloor;
        }
        dir = dir > 0 ? 1 : -1;
        curFloor += dir;

        try {
            // Each floor takes speed seconds, 400 ms at the default.
            Thread.sleep((long) (speed * 1000));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        TimableOutput.println("ARRIVE-" + curFloor + "-" + elevatorId);
    }

    public int getElevatorId() {
        return elevatorId;
    }

    public void setmaintain() {
        ismaintain = true;
    }

    /**
     * Lets every rider out at the current floor, where Input plans their trips again, and puts a
     * main request that never boarded back on the waiting list. It then plans every waiting leg
     * again, now that this car is flagged and left out of routes, and stops the loop.
     */
    public void maintain() {
        if (!persons.isEmpty()) {
            open(false);
            while (!persons.isEmpty()) {
                outperson(persons.get(0));
            }
            close(false);
        }
        synchronized (waitinglist ) {
            // A main rider who was aboard has just been let out and queued again through
            // outperson, so only one who never boarded is put back here.
            if (mainrequest != null && !mainison) {
                waitinglist.getRequests().add(mainrequest);
            }
            waitinglist.notifyAll();
        }

        synchronized (input) {
            input.reset();
            input.notifyAll();
        }

        end = true;
        TimableOutput.println("MAINTAIN_ABLE-" + elevatorId);
    }

    boolean getend() {
        return end;
    }

    void setend() {
        // Called by Input.endrun to stop the loop once no work remains.
        end = true;
    }

    public ArrayList<PersonRequest> getPersons() {
        return persons;
    }

    public PersonRequest getMainrequest() {
        return mainrequest;
    }

    public boolean getismaintain() {
        return ismaintain;
    }
}
