package com.cyvavik.umovandroid.fragment;

import com.cyvavik.umovandroid.model.Task;

import java.util.List;

/**
 * Fragment that shows a list of tasks (filled by ActionCreateTaskFragment).
 */
public interface ITaskFragmentBehavior {

    void setTasks(List<Task> tasks);

    void showTasks();

    void closeAndClearSearch();
}
