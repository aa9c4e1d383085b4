package scme.views;

/**
 * Data object for each row of the ScmeTaskView table.
 */
public class ScmeTaskData {
	String mr;
	String filename;
	String status;
}
