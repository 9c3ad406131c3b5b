// Stand-in for EasyImage 1.x's DefaultCallback (image picker library; not served, rebuilt small).
package pl.aprilapps.easyphotopicker;

/** Callbacks with nothing to do on an error or a cancel. */
public abstract class DefaultCallback implements EasyImage.Callbacks {
    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
