package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for a Firebase Storage reference: a path in the bucket folder of FirebaseStorage.
 */
public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return "/" + path;
    }

    /**
     * Writes the bytes to the bucket folder; the task fails with the I/O error if that fails.
     */
    public UploadTask putBytes(byte[] bytes) {
        // The write happens at once on the calling thread, so the returned task is already
        // complete; Firebase Storage uploads in the background.
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File file = new File(storage.root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            source.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }

    public Task<Uri> getDownloadUrl() {
        if (!new File(storage.root, path).isFile())
            return Tasks.forException(new FileNotFoundException(getPath()));
        return Tasks.forResult(Uri.parse("https://firebasestorage.googleapis.com/v0/b/" + storage.bucket
                + "/o/" + Uri.encode(path) + "?alt=media"));
    }
}
