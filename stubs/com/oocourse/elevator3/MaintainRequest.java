// Stand-in for the outside input/output package com.oocourse.elevator3: a car to take out.
package com.oocourse.elevator3;

public class MaintainRequest extends Request {
    private final int elevatorId;

    public MaintainRequest(int elevatorId) {
        this.elevatorId = elevatorId;
    }

    public int getElevatorId() {
        return elevatorId;
    }
}
