package app.device;
