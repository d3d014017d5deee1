// Stand-in for the outside input/output package com.oocourse.elevator3: one person's trip.
package com.oocourse.elevator3;

public class PersonRequest extends Request {
    private final int fromFloor;
    private final int toFloor;
    private final int personId;

    public PersonRequest(int fromFloor, int toFloor, int personId) {
        this.fromFloor = fromFloor;
        this.toFloor = toFloor;
        this.personId = personId;
    }

    public int getFromFloor() {
        return fromFloor;
    }

    public int getToFloor() {
        return toFloor;
    }

    public int getPersonId() {
        return personId;
    }
}
