/*
 * Acts as an output stream that takes preprocessor diagnostic text, splits it into lines and turns
 * each line of the form file:line:column: message into a problem for the given IProblemProcessor.
 * write collects bytes into a per-line buffer. A line break or close passes the line to
 * processLine, which parses it, maps the file to workspace resources and reports one problem per
 * resource.
 */
package com.galdafen.secdt.core;

import com.galdafen.cltk.core.source.IProblem;
import com.galdafen.cltk.core.source.IProblemProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class PreprocessorErrorsHandler extends OutputStream
{
    private final IFile           inputFile;
    private final IProblemProcessor problemListener;
    /**
     * Holds the bytes of the current line only, and is replaced after each processed line so lines
     * never mix.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public PreprocessorErrorsHandler(IFile inputFile, IProblemProcessor problemListener)
    {
        this.inputFile = inputFile;
        this.problemListener = problemListener;
    }

    @Override
    public void write(int b) throws IOException
    {
        // The bytes of a line are decoded together with the platform's charset, as file names are,
        // and CR or LF ends a line, so "\r\n" also yields an empty line, which processLine skips.
        char ch = (char) b;
        if (ch == '\n' || ch == '\r') {
            processLine();
            buffer = new ByteArrayOutputStream();
        } else {
            buffer.write(b);
        }
    }

     @Override
    public void close() throws IOException
    {
        // Reports a last line that had no trailing line break; an empty buffer is skipped by
        // processLine.
        processLine();
        buffer = new ByteArrayOutputStream();
    }

    private void processLine()
    {
        String line = buffer.toString();
        // Lines look like "file:line:column: message"
        final String regex = ":\\d+:\\d+:";
        // Exactly two parts are needed, so a line without the pattern, with it twice, or with
        // nothing after it (split drops trailing empty parts) is ignored.
        String[] fileAndMessage = line.split(regex);
        if (fileAndMessage == null || fileAndMessage.length != 2) {
            return;
        }

        File file = new File(fileAndMessage[0].trim());
        IPath location = Path.fromOSString(file.getAbsolutePath());
        List<IResource> resources = new LinkedList<IResource>();
        // The input file is matched directly; other paths go through a workspace lookup kept to
        // the input file's project, and if nothing matches, no problem is reported.
        if (inputFile.getLocation().equals(location)) {
            resources.add(inputFile);
        } else {
            IFile[] files =
                ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(location);
            for (IFile f : files) {
                if (f.getProject().equals(inputFile.getProject())) {
                    resources.add(f);
                }
            }
        }

        IProblem.Severity severity = IProblem.Severity.ERROR;
        String message = fileAndMessage[1].trim();
        if (message.startsWith("warning:")) {
            message = message.substring("warning:".length());
            severity = IProblem.Severity.WARNING;
        }

        // Cuts out the text between the file part and the message: "a.c:12:5: oops" gives "12:5",
        // of which only 12 is used and the column is dropped.
        String position = line.substring(fileAndMessage[0].length()+1, line.length()-fileAndMessage[1].length() - 1);
        int colonIndex = position.indexOf(":");
        if ( colonIndex == -1)
            return;
        int lineNumber = -1;
        try {
            lineNumber = Integer.parseInt(position.substring(0, colonIndex));            
        } catch (NumberFormatException e){
            return;
        }

        for (IResource resource : resources) {
            try {
                problemListener.processProblem(severity, message, resource.getProject(),
                    resource.getProjectRelativePath(), lineNumber);
            } catch (CoreException e) {
                // A failure for one resource is logged, and the remaining resources are still
                // reported.
                SECCorePlugin.getDefault().getLog().log(e.getStatus());
            }
        }
    }
}
