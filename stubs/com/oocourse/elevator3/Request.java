// Stand-in for the outside input/output package com.oocourse.elevator3: the common type of requests.
package com.oocourse.elevator3;

public abstract class Request {
}
