/*
 * Holds the settings for one activity log: name, file pattern, on flag, file size, file count,
 * level and tracer. The nested CActivityConfig stores them, and both its constructors go through
 * the setters, so the null defaults for tracer and level apply from the start. isOn() gives the
 * effective state by checking the flag together with the other settings. clone() builds an
 * independent copy through the full constructor.
 */
package com.ixvodex.util.logging;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import java.util.logging.Level;

/**
 * This interface defines the config parameters for activity logging
 */
public interface IActivityConfig extends Cloneable {
    /**
     * Mutable config object; every field is set through its setter, so constructor input and later
     * changes follow the same null rules.
     */
    public class CActivityConfig implements IActivityConfig {
        private String name;
        private String filePattern;
        private boolean on;
        private int fileSize;
        private int fileCount;
        private Level level;
        private ITracer tracer;

        public CActivityConfig(final String name, final String filePattern, final boolean on, final int fileSize, final int fileCount, final String level) {
            // The level text is turned into a Level by CActivityUtils.levelToLevel, and the null
            // tracer is replaced by the null-tracer instance in setTracer.
            this(null, name, filePattern, on, fileSize, fileCount, CActivityUtils.levelToLevel(level));
        }

        public CActivityConfig(final ITracer tracer, final String name, final String filePattern, final boolean on, final int fileSize, final int fileCount, final Level level) {
            setName(name);
            setFilePattern(filePattern);
            setOn(on);
            setFileSize(fileSize);
            setFileCount(fileCount);
            setLevel(level);
            setTracer(tracer);
        }

        public CActivityConfig clone() {
            // The copy goes through the full constructor, so later setter calls on it leave the
            // original unchanged, though both share the same tracer and Level objects.
            return new CActivityConfig(tracer, name, filePattern, on, fileSize, fileCount, level);
        }

        public void setTracer(final ITracer tracer) {
            // Null becomes the shared CTracerNull instance, so callers of getTracer get that
            // object instead of null.
            this.tracer = (tracer == null) ? CTracerNull.getInstance() : tracer;
        }

        public ITracer getTracer() {
            return tracer;
        }

        public String getFilePattern() {
            return filePattern;
        }

        public void setFilePattern(final String filePattern) {
            this.filePattern = filePattern;
        }

        public String getName() {
            return name;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public void setOn(final boolean on) {
            this.on = on;
        }

        public void setFileSize(final int fileSize) {
            this.fileSize = fileSize;
        }

        public void setFileCount(final int fileCount) {
            this.fileCount = fileCount;
        }

        public void setLevel(final Level level) {
            // Null becomes Level.OFF, which isOn() treats as switched off.
            this.level = (level == null) ? Level.OFF : level;
        }

        public boolean isOn() {
            // The flag alone is not enough: with on true, fileSize 1000 and fileCount 0 this
            // returns false, as it does for an empty name or pattern.
            return on && (fileSize > 0) && (fileCount > 0) && (level != null) && (level != Level.OFF) && (name != null)
                    && (!name.isEmpty()) && (filePattern != null) && (!filePattern.isEmpty());
        }

        public int getFileSize() {
            return fileSize;
        }

        public int getFileCount() {
            return fileCount;
        }

        public Level getLevel() {
            return level;
        }
    }

    public String getName();

    public String getFilePattern();

    public boolean isOn();

    public int getFileSize();

    public int getFileCount();

    public Level getLevel();

    public ITracer getTracer();

    public void setName(String name);

    public void setFilePattern(String filePattern);

    public void setOn(boolean on);

    public void setFileSize(int fileSize);

    public void setFileCount(int fileCount);

    public void setLevel(Level level);

    public void setTracer(ITracer tracer);

    public IActivityConfig clone();
}
