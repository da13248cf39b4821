/*
 * Counts messages by level while passing each one on, unchanged, to a wrapped logger. Counters
 * start at zero for every level, and reset zeroes them again.
 */
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.HashMap;
import java.util.Map;

public class CountingMessageLogger implements IMessageLogger {

  private Map<EMessageLevel, Integer> counters;
  private IMessageLogger logger;

  public CountingMessageLogger(IMessageLogger logger) {
    this.logger = logger;
    counters = new HashMap<EMessageLevel, Integer>();
    // Seeding every level keeps the counter lookups below from ever finding no entry.
    reset();
  }

  public void reset() {
    for (EMessageLevel level : EMessageLevel.values()) {
      counters.put(level, 0);
    }
  }

  public void receiveMessage(IMessage message) {
    incrementCount(message.getLevel());
    logger.receiveMessage(message);
  }

  private void incrementCount(EMessageLevel level) {
    int count = counters.get(level).intValue();
    counters.put(level, count + 1);
  }

  public int getCount(EMessageLevel level) {
    return counters.get(level).intValue();
  }

  public int getTotalCount() {
    int count = 0;
    for (EMessageLevel level : EMessageLevel.values()) {
      count += getCount(level);
    }
    return count;
  }

  public int getErrorCount() {
    int errors = counters.get(EMessageLevel.Error).intValue();
    int todos = counters.get(EMessageLevel.ToDoError).intValue();
    return errors + todos;
  }
}
