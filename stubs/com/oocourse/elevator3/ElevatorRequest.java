// Stand-in for the outside input/output package com.oocourse.elevator3: a car to add.
package com.oocourse.elevator3;

public class ElevatorRequest extends Request {
    private final int elevatorId;
    private final int floor;
    private final int capacity;
    private final double speed;
    private final int access;

    public ElevatorRequest(int elevatorId, int floor, int capacity, double speed, int access) {
        this.elevatorId = elevatorId;
        this.floor = floor;
        this.capacity = capacity;
        this.speed = speed;
        this.access = access;
    }

    public int getElevatorId() {
        return elevatorId;
    }

    public int getFloor() {
        return floor;
    }

    public int getCapacity() {
        return capacity;
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * Bit floor-1 is set where the car may stop.
     */
    public int getAccess() {
        return access;
    }
}
