/*
 * A unit of work; TaskWorker runs it and ignores the returned int.
 */
package vallavia.cenmapsdk.android.control;

interface Task {
    int run();
}
